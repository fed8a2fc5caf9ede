/*
 * Renders the webhook list from a shared integrations UI state as rows inside a caller's Column.
 * Each row shows a webhook's URL, its event list and an Active/Paused label. Edit and delete icons
 * do not act on the server; they only write into the MutableState holders passed in by the caller,
 * so whatever dialog or confirmation reads those holders takes over from there. The Content
 * extension must run in a ColumnScope because each row's text column uses weight.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandIndigo

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class WebhookListContent(
    private val state: State<IntegrationsUiState>,
    private val editingWebhook: MutableState<JsonObject?>,
    private val showWebhookDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<IntegDeleteTarget?>
) {
    /** Receiver = ColumnScope — call inside a Column block. */
    @Composable
    fun ColumnScope.Content() {
        if (state.value.webhooks.isEmpty()) {
            Text("No webhooks configured.", style = MaterialTheme.typography.bodySmall)
        }
        state.value.webhooks.forEachIndexed { idx, w ->
            val id      = w.str("_id", w.str("id"))
            val url     = w.str("url", "")
            // Any stored value other than exactly "false", including a missing field (default
            // "true"), is shown as Active.
            val active  = w.str("active", "true") != "false"
            // A missing or malformed "events" list falls back to "*" (all events)
            val eventsStr = runCatching { w["events"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }?.joinToString(", ") }.getOrNull().orEmpty().ifBlank { "*" }
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(url, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
                    Text("Events: $eventsStr • ${if (active) "Active" else "Paused"}", style = MaterialTheme.typography.labelSmall, color = brandIndigo)
                }
                // Rows without a usable id get no edit or delete buttons, so no action can target
                // an unidentifiable webhook.
                if (id.isNotBlank()) {
                    Row {
                        // The selected object is stored before the dialog flag is raised, so the
                        // dialog opens with this webhook loaded.
                        IconButton(onClick = { editingWebhook.value = w; showWebhookDialog.value = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit")
                        }
                        IconButton(onClick = { deleteTarget.value = IntegDeleteTarget(false, id, url) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete")
                        }
                    }
                }
            }
            // Dividers go only between rows; three webhooks get dividers after indices 0 and 1.
            if (idx < state.value.webhooks.size - 1) HorizontalDivider()
        }
    }
}
