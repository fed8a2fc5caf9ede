/*
 * Renders up to thirty cashbook entries from a FinanceUiState as rows in the caller's column. Each
 * row shows a title, a type/category/method line and a signed rupee amount. Edit and delete
 * actions only write into three MutableState holders owned by the caller. Edit stores the entry
 * and raises the form flag, while delete stores the id, title and amount for the caller to confirm
 * and act on.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose

import kotlinx.serialization.json.JsonObject

/**
 * The ColumnScope receiver lets the rows and dividers be emitted straight into the caller's
 * Column.
 */
@Composable
internal fun ColumnScope.FinanceEntriesContent(
    state: FinanceUiState,
    editingEntry: MutableState<JsonObject?>,
    showFormDialog: MutableState<Boolean>,
    deletingEntry: MutableState<Triple<String, String, String>?>,
) {
    // An empty list shows only this message and returns early, so no rows or dividers are drawn.
    if (state.entries.isEmpty()) {
        Text("No cashbook entries for this period.", style = MaterialTheme.typography.bodySmall)
        return
    }
    state.entries.take(30).forEachIndexed { idx, e ->
        val id = str(e, "_id", str(e, "id"))
        val type = str(e, "type", "expense")
        val title = str(e, "title", "Entry")
        val category = str(e, "category", "")
        val method = str(e, "paymentMethod", "")
        // The amount stays text and is displayed exactly as stored.
        val amt = str(e, "amount", "0")

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(
                    listOf(type, category.takeIf { it.isNotBlank() }, method.takeIf { it.isNotBlank() }).filterNotNull().joinToString(" • "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Any type other than "income" gets a minus sign and the rose colour.
                Text(
                    "${if (type == "income") "+" else "-"}₹$amt",
                    color = if (type == "income") brandEmerald else brandRose,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Rows without an id get no edit or delete buttons.
            if (id.isNotBlank()) {
                Row {
                    IconButton(onClick = { editingEntry.value = e; showFormDialog.value = true }) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
                    IconButton(onClick = { deletingEntry.value = Triple(id, title, amt) }) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
                }
            }
        }
        // Draws dividers only between shown rows: with 40 entries the limit is 30, so rows 0 to 28
        // get one and row 29 does not.
        if (idx < minOf(state.entries.size, 30) - 1) HorizontalDivider()
    }
}
