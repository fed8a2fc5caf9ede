/*
 * Shows a live website URL in semibold brand-indigo text above two equal-width buttons. One button
 * asks the system to open the URL with an ACTION_VIEW intent, and the other copies the URL to the
 * clipboard as plain text. The stored context is used only when a button is clicked, not while
 * composing.
 */
package com.velvazo.businesscontrol.ui.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.theme.brandIndigo

internal class WebsiteStudioLiveUrlContent(
    private val liveUrl: String,
    private val context: Context,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = liveUrl,
            color = brandIndigo,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on both buttons splits the row's width evenly after the 8dp spacing, and
            // it is usable because this lambda runs in RowScope.
            Button(onClick = {
                // Failures (e.g. no app to handle the URL) are ignored.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(liveUrl))) }
            }, modifier = Modifier.weight(1f)) { Text("Open live URL") }
            // If the clipboard service is missing or isn't a ClipboardManager, the safe cast gives
            // null and the click does nothing. "Website URL" is only the clip's label, and the
            // text copied is liveUrl.
            OutlinedButton(onClick = {
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                cm?.setPrimaryClip(ClipData.newPlainText("Website URL", liveUrl))
            }, modifier = Modifier.weight(1f)) { Text("Copy") }
        }
    }
}
