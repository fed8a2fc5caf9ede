/*
 * Renders the workshop's quotation list inside a caller's column, turning each quotation JSON
 * object into a row with its number, customer name, status, total and edit and delete buttons. The
 * class keeps no state of its own. It reads quotations from the shared UI state and only writes to
 * the three mutable states the caller passes in. Edit stores the item and opens the form dialog,
 * while delete just records a target, so showing dialogs and confirming deletes is left to whoever
 * observes those states.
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
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import kotlinx.serialization.json.JsonObject

internal class QuotationListContent(
    private val state: State<WorkshopUiState>,
    private val editingItem: MutableState<JsonObject?>,
    private val showFormDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<WorkshopDeleteTarget?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            // With an empty list, only this hint shows, because the loop below then draws nothing.
            if (state.value.quotations.isEmpty()) {
                Text("No quotations yet.", style = MaterialTheme.typography.bodySmall)
            }
            state.value.quotations.forEachIndexed { idx, q ->
                val id = str(q, "_id", str(q, "id"))
                // Without a quotationNumber, the label is the id's last six characters, so
                // "64f0a1b2c3d4" shows as "#b2c3d4". An id shorter than six is used whole.
                val num = str(q, "quotationNumber", id.takeLast(6))
                val status = str(q, "status", "draft")
                // The total is shown as the raw string after the rupee sign, with no number
                // formatting.
                val total = str(q, "totalAmount", str(q, "grandTotal", "0"))
                val customer = obj(q, "customerInfo")
                // When customerInfo is absent the name is empty, and the header then leaves out
                // the " • name" part.
                val custName = customer?.let { str(it, "name", "") }.orEmpty()
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the text take the leftover width, which keeps the icon
                    // buttons against the right edge.
                    Column(Modifier.weight(1f)) {
                        Text("#$num" + if (custName.isNotBlank()) " • $custName" else "", fontWeight = FontWeight.SemiBold)
                        Text("$status • ₹$total", style = MaterialTheme.typography.bodySmall, color = brandEmerald)
                    }
                    // Edit and delete actions only make sense for quotations that have an id
                    if (id.isNotBlank()) {
                        Row {
                            IconButton(onClick = {
                                editingItem.value = q
                                showFormDialog.value = true
                            }) { Icon(Icons.Filled.Edit, null, tint = MaterialTheme.colorScheme.primary) }
                            // This only records what to delete, with the "#num" label for display.
                            // Nothing is removed here.
                            IconButton(onClick = {
                                deleteTarget.value = WorkshopDeleteTarget(WorkshopDeleteKind.QUOTATION, id, "#$num")
                            }) { Icon(Icons.Filled.Delete, null, tint = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
                // Dividers go only between rows, so a list of three rows gets two and none follows
                // the last.
                if (idx < state.value.quotations.size - 1) HorizontalDivider()
            }
        }
    }
}
