/*
 * Renders the coupon list from the operations UI state as rows showing each coupon's code,
 * discount and active or paused status, with edit and delete buttons. The buttons change nothing
 * directly; they write into MutableState holders supplied by the caller, which react to them. Edit
 * stores the coupon JSON in editingItem and raises the form dialog flag, while delete records an
 * OpsDeleteTarget. Content is a ColumnScope extension, so it must be called inside a Column, and
 * it reads state.value on every recomposition.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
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

internal class CouponsSectionContent(
    private val state: State<OperationsUiState>,
    private val editingItem: MutableState<JsonObject?>,
    private val showFormDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<OpsDeleteTarget?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // With no coupons, only this message appears because the loop below draws nothing.
        if (state.value.coupons.isEmpty()) {
            Text("No coupons configured.", style = MaterialTheme.typography.bodySmall)
        }
        state.value.coupons.forEachIndexed { index, c ->
            val id = str(c, "_id", str(c, "id"))
            val code = str(c, "code", "CODE")
            val value = str(c, "value", str(c, "discountValue", "0"))
            val type = str(c, "type", str(c, "discountType", "percent"))
            // Any value other than the exact string "false" counts as active.
            val active = str(c, "active", "true") != "false"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the text all leftover width, which keeps the buttons at the
                // right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        code,
                        fontWeight = FontWeight.Bold,
                        color = brandIndigo,
                    )
                    // Only the exact type "fixed" shows a rupee amount: value "50" gives "₹50
                    // off", while "percent" or any other type gives "50% off".
                    val suffix = if (type == "fixed") "₹$value off" else "$value% off"
                    Text(
                        "$suffix • ${if (active) "Active" else "Paused"}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (id.isNotBlank()) {
                    Row {
                        // editingItem is set before the dialog flag so the dialog opens with this
                        // coupon already chosen.
                        IconButton(
                            onClick = {
                                editingItem.value = c
                                showFormDialog.value = true
                            },
                        ) {
                            Icon(Icons.Outlined.Edit, contentDescription = "Edit")
                        }
                        // Nothing is deleted here; the target holds the id and the code for
                        // whoever observes deleteTarget.
                        IconButton(onClick = {
                            deleteTarget.value =
                                OpsDeleteTarget(OpsDeleteKind.COUPON, id, code)
                        }) {
                            Icon(Icons.Outlined.Delete, contentDescription = "Delete")
                        }
                    }
                }
            }
            // Dividers go only between rows, so three coupons get two dividers.
            if (index < state.value.coupons.lastIndex) HorizontalDivider()
        }
    }
}
