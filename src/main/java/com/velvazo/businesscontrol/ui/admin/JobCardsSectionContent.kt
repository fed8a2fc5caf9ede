/*
 * Renders the job-card list of a workshop admin screen in Compose. It reads cards from a shared UI
 * state and sends user actions out through three caller-owned mutable states plus one view-model
 * call. Each card shows its number, customer, vehicle and status. Edit stores the card and opens
 * the form flag, Delete only records a WorkshopDeleteTarget, and "Advance status" calls the view
 * model directly.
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
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.theme.BrandIndigo

import kotlinx.serialization.json.JsonObject

/**
 * Holds no state of its own; editingItem, showFormDialog and deleteTarget are only written here
 * and belong to whoever created them.
 */
internal class JobCardsSectionContent(
    private val jobState: State<WorkshopUiState>,
    private val viewModel: WorkshopAdminViewModel,
    private val siteId: String,
    private val editingItem: MutableState<JsonObject?>,
    private val showFormDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<WorkshopDeleteTarget?>
) {
    @Composable
    operator fun invoke(section: ColumnScope, ) {
        // Reading jobState.value during composition makes this content recompose whenever the
        // job-card list changes.
        if (jobState.value.jobCards.isEmpty()) {
            Text("No job cards yet.", style = MaterialTheme.typography.bodySmall)
        }
        jobState.value.jobCards.forEachIndexed { idx, jc ->
            // Prefer the backend "_id", falling back to "id"
            val id = jc.str("_id", jc.str("id"))
            // Without jobCardNumber the last six characters of the id are shown, e.g. id
            // "64f0a1b2c3d4e5" gives "#c3d4e5"; an empty id gives an empty number.
            val num = jc.str("jobCardNumber", id.takeLast(6))
            val status = jc.str("status", "received")
            val cust = jc.obj("customerInfo")
            val veh = jc.obj("vehicle")
            val custName = cust?.str("name", "Customer") ?: "Customer"
            // listOfNotNull drops the nulls left when vehicle is missing, and blank parts are
            // filtered, so regNumber "KA01" and model "Swift" with no make give "KA01 • Swift".
            val vehLabel = listOfNotNull(veh?.str("regNumber", ""), veh?.str("make", ""), veh?.str("model", ""))
                .filter { it.isNotBlank() }.joinToString(" • ")
            Column(Modifier.padding(vertical = 8.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("#$num • $custName", fontWeight = FontWeight.SemiBold)
                        if (vehLabel.isNotBlank()) Text(vehLabel, style = MaterialTheme.typography.bodySmall)
                        Text(
                            "Status: $status", style = MaterialTheme.typography.labelMedium,
                            color = BrandIndigo
                        )
                    }
                    // Action buttons are hidden for cards without an id, because the delete target
                    // and status advance are keyed by it.
                    if (id.isNotBlank()) {
                        Row {
                            IconButton(onClick = { editingItem.value = jc; showFormDialog.value = true }) { Icon(Icons.Default.Edit, "Edit") }
                            // Cancelled cards can still be edited but offer no Delete button.
                            if (status != "cancelled") {
                                IconButton(onClick = {
                                    deleteTarget.value = WorkshopDeleteTarget(
                                        WorkshopDeleteKind.JOB_CARD, id, "#$num ($custName)"
                                    )
                                }) { Icon(Icons.Default.Delete, "Delete", tint = MaterialTheme.colorScheme.error) }
                            }
                        }
                    }
                }
                // Delivered and cancelled cards get no advance button; the current status is
                // passed along with the id.
                if (id.isNotBlank() && status !in listOf("delivered", "cancelled")) {
                    OutlinedButton(onClick = { viewModel.advanceStatus(siteId, id, status) }) { Text("Advance status") }
                }
            }
            // Dividers go only between entries, so n cards produce n − 1 dividers.
            if (idx < jobState.value.jobCards.size - 1) HorizontalDivider()
        }
    }
}
