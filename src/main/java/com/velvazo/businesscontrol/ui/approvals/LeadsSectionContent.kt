/*
 * Renders the leads part of an admin control screen inside the caller's column. It shows an
 * optional drafted reply first, then up to twenty leads, each with a name, a summary line and
 * action controls. It reads a snapshot from state and never changes the lead list itself. Edit and
 * delete only set caller-owned MutableState values (editingLead with showLeadDialog, or
 * deleteTarget) so the caller can react. Advance, Analyze and Reply call the view model directly
 * with the lead id.
 */
package com.velvazo.businesscontrol.ui.approvals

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
import androidx.compose.ui.unit.sp

import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.BrandIndigo

import kotlinx.serialization.json.JsonObject

/**
 * Being an extension on ColumnScope, everything it emits is stacked directly in the caller's
 * Column rather than in a new container.
 */
@Composable
internal fun ColumnScope.LeadsSectionContent(
    state: State<AdminControlState>,
    editingLead: MutableState<JsonObject?>,
    showLeadDialog: MutableState<Boolean>,
    deleteTarget: MutableState<ControlDeleteTarget?>,
    vm: BusinessAdminControlViewModel,
    siteId: String
) {
    // The second read of draftedReply below uses !!, which relies on this null check within the
    // same composition.
    if (state.value.draftedReply != null) {
        Text(
            "AI Insight / Drafted Reply:",
            color = BrandIndigo,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            state.value.draftedReply!!,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(10.dp))
    }
    if (state.value.leads.isEmpty()) {
        Text(
            "No leads found yet.",
            style = MaterialTheme.typography.bodySmall
        )
    } else {
        // Only the first 20 leads are listed.
        state.value.leads.take(20).forEachIndexed { idx, lead ->
            val id = str(lead, "id", str(lead, "_id"))
            // Each field read passes a fallback, so a lead holding only an id renders as "Lead"
            // with the summary "new (medium)"; the id read falls back to the "_id" field.
            val name = str(lead, "name", "Lead")
            val status = str(lead, "status", "new")
            val priority = str(lead, "priority", "medium")
            val phone = str(lead, "phone", "")
            val email = str(lead, "email", "")
            val meta = listOfNotNull(
                "$status ($priority)",
                phone.takeIf { it.isNotBlank() },
                email.takeIf { it.isNotBlank() }
            ).joinToString(" • ")

            Column(Modifier.padding(vertical = 6.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Weight 1f lets the text take the leftover width, so the icon buttons stay at
                    // the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(name, fontWeight = FontWeight.SemiBold)
                        Text(meta, style = MaterialTheme.typography.bodySmall)
                    }
                    // Every action needs the id, so leads without one are listed but offer no
                    // controls.
                    if (id.isNotBlank()) {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                            // Hands the whole JSON object and the dialog flag to caller-owned
                            // state; nothing is saved here.
                            IconButton(onClick = {
                                editingLead.value = lead
                                showLeadDialog.value = true
                            }) {
                                Icon(Icons.Default.Edit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // Only records the target in caller state; this composable performs no
                            // deletion.
                            IconButton(onClick = { deleteTarget.value = ControlDeleteTarget(false, id, name) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
                if (id.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // Passes the status shown in the row, including the "new" fallback when
                        // the field is missing.
                        OutlinedButton(onClick = { vm.advanceLeadStatus(siteId, id, status) }, modifier = Modifier.weight(1f)) {
                            Text("Advance", maxLines = 1, fontSize = 11.sp)
                        }
                        OutlinedButton(onClick = { vm.analyzeLead(siteId, id) }, modifier = Modifier.weight(1f)) {
                            Text("Analyze", maxLines = 1, fontSize = 11.sp)
                        }
                        // Unlike the other two actions, this call takes a "lead" kind instead of
                        // the site id.
                        OutlinedButton(onClick = { vm.draftReply("lead", id) }, modifier = Modifier.weight(1f)) {
                            Text("Reply", maxLines = 1, fontSize = 11.sp)
                        }
                    }
                }
            }
            // Dividers go only between shown rows: with three leads, after indexes 0 and 1; with
            // more than twenty, after indexes 0 to 18.
            if (idx < state.value.leads.take(20).size - 1) HorizontalDivider()
        }
    }
}
