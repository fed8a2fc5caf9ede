/*
 * Renders the staff list from the operations UI state as a column of rows, one per JSON member,
 * with a name line and a joined detail line. The edit and delete buttons only write into the
 * caller's mutable states: editing stores the member and raises the form flag, and deleting
 * records an OpsDeleteTarget. The caller that owns those states opens the form or confirmation, so
 * nothing here changes the list itself.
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

// Staff list inside the section card: one row per member with edit and delete actions.
@Composable
internal fun ColumnScope.StaffCardContent(
    state: State<OperationsUiState>,
    editingItem: MutableState<JsonObject?>,
    showFormDialog: MutableState<Boolean>,
    deleteTarget: MutableState<OpsDeleteTarget?>,
) {
    // An empty list shows only this message, and the loop below draws nothing.
    if (state.value.staff.isEmpty()) {
        Text("No staff added yet.", style = MaterialTheme.typography.bodySmall)
    }
    var idx = 0
    for (s in state.value.staff) {
        // The nested call supplies the fallback key, so "_id" is read first and then "id".
        val id = str(s, "_id", str(s, "id"))
        val name = str(s, "name", "Staff")
        val role = str(s, "role", str(s, "designation", ""))
        val bio = str(s, "bio", str(s, "phone", ""))
        // Only the exact string "false" marks a member inactive; a missing key, given the "true"
        // default, counts as active.
        val active = str(s, "active", "true") != "false"
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.SemiBold)
                // Blank parts are dropped before joining. For example, role "Chef", blank bio and
                // inactive gives "Chef • Inactive".
                val meta = listOfNotNull(role.ifBlank { null }, bio.ifBlank { null }, if (!active) "Inactive" else null).joinToString(" \u2022 ")
                if (meta.isNotBlank()) Text(meta, color = brandIndigo, style = MaterialTheme.typography.bodySmall)
            }
            // Members without an id get no action buttons, because the delete target needs one.
            if (id.isNotBlank()) Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The selected item is set before the flag, so the dialog opens with it already
                // present.
                IconButton(onClick = { editingItem.value = s; showFormDialog.value = true }) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }
                IconButton(onClick = { deleteTarget.value = OpsDeleteTarget(OpsDeleteKind.STAFF, id, name) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete")
                }
            }
        }
        // Dividers go only between rows, so three members get two dividers.
        if (idx < state.value.staff.size - 1) HorizontalDivider()
        idx++
    }
}
