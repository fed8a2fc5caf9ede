/*
 * A site's day-to-day operations: tasks (0), staff (1), review moderation (2), coupons (3) and the
 * notifications feed (4). Deletions go through one confirmation dialog.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject

@Composable
fun OperationsAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: OperationsAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<OpsDeleteTarget?>(null) }
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Operations", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("Tasks", "Staff", "Reviews", "Coupons", "Notifications"),
        tab = tab.intValue, onTab = { tab.intValue = it },
    ) {
        item {
            Column {
                when (tab.intValue) {
                    0 -> with(OperationsTaskSectionContent(state, vm, siteId, editing, showDialog, deleteTarget)) { invoke() }
                    1 -> StaffCardContent(state, editing, showDialog, deleteTarget)
                    2 -> ReviewsSectionContent(state, deleteTarget, vm, siteId)
                    3 -> with(CouponsSectionContent(state, editing, showDialog, deleteTarget)) { Content() }
                    else -> {
                        if (s.notifications.isEmpty()) Text("No notifications.", style = MaterialTheme.typography.bodySmall)
                        s.notifications.forEach { n ->
                            Text(n.str("title", n.str("type", "Notification")), fontWeight = FontWeight.SemiBold)
                            Text(n.str("message", n.str("body")), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
    deleteTarget.value?.let { t ->
        ConfirmDeleteDialog(
            title = "Delete ${t.kind.name.lowercase()}?",
            message = "Remove \"${t.label}\"?",
            onConfirm = {
                when (t.kind) {
                    OpsDeleteKind.TASK -> vm.deleteTask(siteId, t.id, t.label)
                    OpsDeleteKind.STAFF -> vm.deleteStaff(siteId, t.id, t.label)
                    OpsDeleteKind.REVIEW -> vm.deleteReview(siteId, t.id)
                    OpsDeleteKind.COUPON -> vm.deleteCoupon(siteId, t.id, t.label)
                }
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}
