/*
 * Renders one lazy-list card of pending approvals read from the shared AdminControlState, with the
 * list size shown in the card header. Each entry takes its id, title and summary from loosely
 * keyed item data through str. Approving goes straight to the view model's decide, while deleting
 * only writes a ControlDeleteTarget into state the caller owns. Because state.value is read during
 * composition, the card redraws whenever that state changes.
 */
package com.velvazo.businesscontrol.ui.approvals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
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
import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose

/** Lazy list item showing the pending approvals with approve and delete actions. */
@Composable
internal fun LazyItemScope.ApprovalSectionItem(
    state: State<AdminControlState>,
    model: BusinessAdminControlViewModel,
    siteId: String,
    deleteTarget: MutableState<ControlDeleteTarget?>,
) {
// The header badge is the raw list size, so an empty list shows "0" next to the empty-state
// message below.
SectionCard(
                            "Approval Center (Pending)",
                            state.value.approvals.size.toString(),
                        ) {
                            if (state.value.approvals.isEmpty()) {
                                Text(
                                    text = "No pending AI/MCP suggestions waiting for your decision.",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            } else {
                                state.value.approvals.forEachIndexed { idx, item ->
                                    val id = str(item, "id", str(item, "_id"))
                                    // The title is looked up in a chain: "title" first, then
                                    // "actionLabel", then the literal "Suggestion".
                                    val title = str(item, "title", str(item, "actionLabel", "Suggestion"))
                                    val summary = str(item, "summary", "")
                                    Column(modifier = Modifier.padding(vertical = 6.dp)) {
                                        Text(
                                            text = title,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        // A blank summary, including the empty default, drops this
                                        // line entirely instead of rendering an empty Text.
                                        if (summary.isNotBlank()) {
                                            Text(
                                                text = summary,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        Spacer(Modifier.height(8.dp))
                                        // Both buttons take weight 1f inside this Row, so they
                                        // split its width evenly whatever their label lengths.
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalAlignment = Alignment.Top,
                                        ) {
                                            // Approve acts at once with approve = true, with no
                                            // confirmation step inside this item.
                                            Button(
                                                onClick = { model.decide(siteId, id, approve = true) },
                                                modifier = Modifier.weight(1f),
                                                colors = ButtonDefaults.buttonColors(containerColor = brandEmerald),
                                            ) { Text("Approve", maxLines = 1) }
                                            // Delete makes no model call here; it only sets
                                            // deleteTarget, tagged isApproval = true so an
                                            // observer can tell it apart from other delete kinds,
                                            // and carries the title along with the id.
                                            OutlinedButton(
                                                onClick = { deleteTarget.value = ControlDeleteTarget(isApprovalReject = true, id = id, label = title) },
                                                modifier = Modifier.weight(1f),
                                                colors = ButtonDefaults.outlinedButtonColors(contentColor = brandRose),
                                            ) { Text("Delete", maxLines = 1) }
                                        }
                                    }
                                    // Dividers go only between entries: with three approvals, idx
                                    // 0 and 1 each get one and the last entry, idx 2, gets none.
                                    if (idx < state.value.approvals.size - 1) HorizontalDivider()
                                }
                            }
                        }
}
