/*
 * One catalog entry each: a product (price, stock, status) or a service (price, duration), with
 * edit and delete buttons, and the website studio card's content.
 */
package com.velvazo.businesscontrol.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose
import kotlinx.serialization.json.JsonObject

/**
 * This is the shared layout of the product and service cards. The text column takes all width left
 * over by the two icon buttons. Edit and Delete only invoke the callbacks; any confirmation is up
 * to the caller.
 */
@Composable
private fun CatalogCard(title: String, line: String, alert: Boolean, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                // The detail line is rose when alert is set and emerald otherwise.
                Text(line, color = if (alert) brandRose else brandEmerald, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
        }
    }
}

@Composable
internal fun ProductCard(product: JsonObject, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Stock is compared as text, so only the exact string "0" raises the alert. A missing stock
    // defaults to "0" and alerts, while text like "0.0" does not.
    val stock = product.str("stock", "0")
    CatalogCard(
        product.str("name", "Product"),
        "₹${product.str("price", "0")} • Stock $stock • ${product.str("status", "active")}",
        alert = stock == "0", onEdit = onEdit, onDelete = onDelete,
    )
}

@Composable
internal fun ServiceCard(service: JsonObject, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Duration is read from "duration", then "durationMinutes", then defaults to "30", and is
    // shown with an "m" suffix. Services never alert.
    CatalogCard(
        service.str("name", "Service"),
        "₹${service.str("price", "0")} • ${service.str("duration", service.str("durationMinutes", "30"))}m",
        alert = false, onEdit = onEdit, onDelete = onDelete,
    )
}

/**
 * This draws only the card's inner column; the caller supplies the surrounding card. The URL is
 * shown as plain text, and the button just calls onOpenWeb.
 */
@Composable
internal fun WebsiteStudioCardContent(onOpenWeb: () -> Unit, context: Context, studioWebUrl: String) {
    Column(Modifier.padding(16.dp)) {
        Text("Website Studio", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text("Design pages, themes and sections in the visual studio.", style = MaterialTheme.typography.bodySmall)
        Text(studioWebUrl, style = MaterialTheme.typography.labelSmall)
        Button(onClick = onOpenWeb, modifier = Modifier.padding(top = 8.dp)) { Text("Open Studio") }
    }
}
