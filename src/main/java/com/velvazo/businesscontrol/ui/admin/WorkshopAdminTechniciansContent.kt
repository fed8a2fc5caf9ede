/*
 * Renders the workshop admin list of technicians inside a column, reading the technician JSON
 * objects from the shared UI state. Each row shows a name and a joined detail line. Its buttons
 * write into mutable states owned by the caller: edit stores the item and opens the form dialog,
 * and delete records a delete target for the caller to act on. The class keeps no state of its
 * own.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.str

import kotlinx.serialization.json.JsonObject

internal class WorkshopAdminTechniciansContent(
    private val state: State<com.velvazo.businesscontrol.ui.admin.WorkshopUiState>,
    private val editingItem: MutableState<JsonObject?>,
    private val showFormDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<com.velvazo.businesscontrol.ui.admin.WorkshopDeleteTarget?>,
    ) {
    @Composable
    public final fun ColumnScope.Content() {
        // When the list is empty, only this message appears, because the loop below then draws
        // nothing.
        if (state.value.technicians.isEmpty())
        {
            Text("No technicians added.", style = MaterialTheme.typography.bodySmall)
        }
        state.value.technicians.forEachIndexed({ idx, t ->
            val id = str(t, "_id", str(t, "id"))
            val name = str(t, "name", "Technician")
            val role = str(t, "role", "")
            val spec = str(t, "specialty", str(t, "specialization", ""))
            val phone = str(t, "phone", "")
            val bay = str(t, "bayOrRamp", "")
            Row(modifier =
        Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp), horizontalArrangement =
        Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(name, fontWeight = FontWeight.SemiBold)
                    // Blank fields are dropped before joining, so no separators pile up. For
                    // example, role "Lead", no specialty, bay "Bay 2" and no phone give "Lead •
                    // Bay 2".
                    val meta = listOf(role, spec, bay, phone).filter({ it.isNotBlank() }).joinToString(" \u2022 ")
                    if (meta.isNotBlank())
                    {
                        Text(meta, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Edit and delete actions are only offered for technicians with an id
                if (id.isNotBlank())
                {
                    Row {
                        // The lambda is remembered with t as its key, so a changed item yields a
                        // new lambda instead of one that still holds the old object.
                        IconButton(content = { Icon(Icons.Filled.Edit, contentDescription = "Edit") }, onClick = remember(t) { { editingItem.value = t; showFormDialog.value = true } })
                        // Both id and name are captured, so both are keys.
                        IconButton(content = { Icon(Icons.Filled.Delete, contentDescription = "Delete") }, onClick = remember(id, name) { { deleteTarget.value = WorkshopDeleteTarget(WorkshopDeleteKind.TECHNICIAN, id, name) } })
                    }
                }
            }
            // Dividers go only between rows: three technicians get dividers after index 0 and
            // index 1.
            if (idx < state.value.technicians.lastIndex)
            {
                HorizontalDivider()
            }
        })
    }

}
