/*
 * Fetches a logo over a URL connection and decodes it into a Compose bitmap.
 */
package com.velvazo.businesscontrol.ui.common

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.theme.BrandIndigo
import com.velvazo.businesscontrol.ui.theme.BrandTeal
import com.velvazo.businesscontrol.ui.theme.brandRose
import java.net.URL

// Downloads and decodes the logo; any failure yields null.
private suspend fun loadLogoBitmap(logoUrl: String): ImageBitmap? = runCatching {
    val conn = URL(logoUrl).openConnection()
    // Connecting and reading are each limited to five seconds.
    conn.connectTimeout = 5000
    conn.readTimeout = 5000
    conn.getInputStream().use { stream ->
        BitmapFactory.decodeStream(stream)?.asImageBitmap()
    }
}.getOrNull()

/** The site's logo from its URL (cached), or its initial on a brand circle while none is loaded. */
@Composable
fun BusinessLogoAvatar(logoResource: String?, size: Dp, modifier: Modifier = Modifier) {
    val url = logoResource?.takeIf { it.startsWith("http") }
    var bitmap by remember(url) { mutableStateOf(url?.let { LogoBitmapCache.cache.get(it) }) }
    LaunchedEffect(url) {
        if (url != null && bitmap == null) {
            bitmap = loadLogoBitmap(url)?.also { LogoBitmapCache.cache.put(url, it) }
        }
    }
    Box(
        modifier.size(size).clip(CircleShape).background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        val image = bitmap
        if (image != null) {
            Image(image, contentDescription = "Business logo", modifier = Modifier.size(size))
        } else {
            Text("B", color = BrandIndigo, fontWeight = FontWeight.Bold)
        }
    }
}

/** The brand mark: a gradient badge, the name unless [variant] is SYMBOL, and an optional slogan. */
@Composable
fun GetHubBrandLogo(variant: BrandLogoVariant = BrandLogoVariant.FULL, slogan: String = "", modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            Modifier.size(if (variant == BrandLogoVariant.FULL) 40.dp else 28.dp).clip(RoundedCornerShape(8.dp))
                .background(Brush.linearGradient(listOf(BrandIndigo, BrandTeal))),
            contentAlignment = Alignment.Center,
        ) { Text("G", color = Color.White, fontWeight = FontWeight.Bold) }
        if (variant != BrandLogoVariant.SYMBOL) {
            Column {
                Text("GetHub Business", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                if (slogan.isNotBlank()) Text(slogan, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** A spinner with a message, filling the screen when [fullScreen]. */
@Composable
fun BrandLoader(message: String = "Loading...", fullScreen: Boolean = false) {
    Box(if (fullScreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = BrandIndigo)
            Spacer(Modifier.height(12.dp))
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A section's heading on a band of its accent colour, with actions and a busy bar. */
@Composable
fun GradientSectionHeader(
    title: String,
    subtitle: String = "",
    accent: Color = BrandIndigo,
    loading: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(listOf(accent, accent.copy(alpha = 0.7f)))),
    ) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                if (subtitle.isNotBlank()) Text(subtitle, color = Color.White, style = MaterialTheme.typography.bodySmall)
            }
            actions()
        }
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Color.White)
    }
}

/** A card with a title, an optional badge text, and its content in a column. */
@Composable
fun SectionCard(title: String, badge: String = "", content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                if (badge.isNotBlank()) Text(badge, color = BrandIndigo, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/** One key figure: label, value and icon in the accent colour. */
@Composable
fun KpiTile(label: String, value: String, accent: Color, icon: ImageVector? = null, modifier: Modifier = Modifier) {
    Card(modifier) {
        Column(Modifier.padding(12.dp)) {
            if (icon != null) Icon(icon, contentDescription = null, tint = accent)
            Text(value, color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** Asks before a destructive action; confirming calls [onConfirm], anything else [onDismiss]. */
@Composable
fun ConfirmDeleteDialog(
    title: String,
    message: String,
    confirmLabel: String = "Delete",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel, color = brandRose) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
