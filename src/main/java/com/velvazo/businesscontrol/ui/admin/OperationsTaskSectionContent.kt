/*
 * Renders the task list of an operations admin screen inside a column, reading tasks from a UI
 * state and turning clicks into writes on shared mutable states or calls on the view model. Each
 * task is a JSON object, and its fields are pulled out with fallbacks before display. Edit stores
 * the whole task and raises the form-dialog flag. Delete builds a delete target. The status button
 * hands the current status to the model, which decides the change.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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

/**
 * The three MutableState fields are shared with whoever builds this class; this class only writes
 * them and never resets them.
 */
internal class OperationsTaskSectionContent(
    private val state: State<OperationsUiState>,
    private val model: OperationsAdminViewModel,
    private val siteId: String,
    private val editingItem: MutableState<JsonObject?>,
    private val showFormDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<OpsDeleteTarget?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
    // With an empty list the loop below draws nothing, so this text is the only content.
    if (state.value.tasks.isEmpty()) Text("No tasks yet.", style = MaterialTheme.typography.bodySmall)
    state.value.tasks.forEachIndexed { idx, t ->
        val id = t.str("_id", t.str("id"))
        val title = t.str("title", "Task")
        val status = t.str("status", "todo")
        val priority = t.str("priority", "medium")
        val desc = t.str("description", "")
        Column(Modifier.padding(vertical = 6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(title, fontWeight = FontWeight.SemiBold)
                    Text("$priority • $status", style = MaterialTheme.typography.bodySmall, color = brandIndigo)
                    if (desc.isNotBlank()) Text(desc, style = MaterialTheme.typography.bodySmall)
                }
                // A task with a blank id gets no edit or delete buttons and, below, no status
                // button, because each of those actions needs the id.
                if (id.isNotBlank()) {
                    Row {
                        IconButton(onClick = { editingItem.value = t; showFormDialog.value = true }) { Icon(Icons.Filled.Edit, "Edit") }
                        IconButton(onClick = { deleteTarget.value = OpsDeleteTarget(OpsDeleteKind.TASK, id, title) }) { Icon(Icons.Filled.Delete, "Delete") }
                    }
                }
            }
            if (id.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                OutlinedButton(onClick = { model.cycleTaskStatus(siteId, id, status) }) {
                    val next = when (status.lowercase()) {
                        "todo" -> "In progress"
                        "in_progress", "in-progress", "inprogress" -> "Blocked"
                        "blocked" -> "Done"
                        else -> "To-do"
                    }
                    Text("Mark $next")
                }
            }
        }
        // Dividers go only between items: with 3 tasks, indexes 0 and 1 get one and index 2 does
        // not.
        if (idx < state.value.tasks.size - 1) HorizontalDivider()
    }
    }
}
