/*
 * Draws each review from the shared UI state as a header row, an optional body and a pair of
 * moderation buttons. Every field is read with str under one key, with a nested str on another key
 * or a literal as the third argument. Delete and moderation work differently. Delete only stores
 * an OpsDeleteTarget in deleteTarget and leaves confirmation to whoever observes that state.
 * Approve and reject call vm.moderateReview directly with siteId.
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
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose

// Content of the reviews section card: lists reviews with approve/reject and delete actions.
@Composable
internal fun ColumnScope.ReviewsSectionContent(
    state: State<OperationsUiState>,
    deleteTarget: MutableState<OpsDeleteTarget?>,
    vm: OperationsAdminViewModel,
    siteId: String
) {
    // When the list is empty this message shows and the loop below draws nothing.
    if (state.value.reviews.isEmpty()) Text("No reviews to moderate.", style = MaterialTheme.typography.bodySmall)
    state.value.reviews.forEachIndexed { idx, r ->
        val id = str(r, "_id", str(r, "id"))
        val author = str(r, "customerName", str(r, "authorName", "Customer"))
        // The rating is shown as text and is not parsed, so any value the map holds appears
        // unchanged.
        val rating = str(r, "rating", "5")
        val body = str(r, "comment", str(r, "text", ""))
        val status = str(r, "status", "pending")
        Column(Modifier.padding(vertical = 6.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                // The weight makes the label take the spare width, which keeps the delete icon at
                // the end of the row.
                Text("$author • ⭐ $rating ($status)", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                if (id.isNotBlank()) {
                    IconButton(onClick = {
                        deleteTarget.value = OpsDeleteTarget(OpsDeleteKind.REVIEW, id, "$author's review")
                    }) {
                        Icon(Icons.Outlined.Delete, contentDescription = "Delete review", tint = MaterialTheme.colorScheme.error)
                    }
                }
            }
            if (body.isNotBlank()) Text(body, style = MaterialTheme.typography.bodySmall)
            if (id.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                // Each button has weight 1f, so the two split the row evenly.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { vm.moderateReview(siteId, id, "approved") },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = brandEmerald)
                    ) { Text("Approve") }
                    OutlinedButton(
                        onClick = { vm.moderateReview(siteId, id, "rejected") },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = brandRose)
                    ) { Text("Reject") }
                }
            }
        }
        // Dividers go only between items. With three reviews, indexes 0 and 1 get one and index 2
        // does not.
        if (idx < state.value.reviews.size - 1) HorizontalDivider()
    }
}
