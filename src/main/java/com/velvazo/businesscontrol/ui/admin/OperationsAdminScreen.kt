/*
 * A site's day-to-day operations: tasks (0), staff (1), review moderation (2), coupons (3) and the
 * notifications feed (4). Tasks, staff and coupons are added and edited through a form dialog;
 * deletions go through one confirmation dialog.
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

/**
 * There are five tabs: tasks 0, staff 1, reviews 2, coupons 3 and notifications 4. Tabs 2 and 4
 * get a null add label, so their add button is hidden. One editing row, one dialog flag and one
 * delete target are shared by every tab.
 */
@Composable
fun OperationsAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: OperationsAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    // The tab is remembered with initialTab as its key, so a different initialTab resets it.
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // A single slot holds the pending deletion for every kind. Setting a new target replaces any
    // unconfirmed one.
    val deleteTarget = remember { mutableStateOf<OpsDeleteTarget?>(null) }
    // The effect loads all five sections on first show and again whenever siteId changes.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Operations", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("Tasks", "Staff", "Reviews", "Coupons", "Notifications"),
        tab = tab.intValue, onTab = { tab.intValue = it },
        addLabel = when (tab.intValue) { 0 -> "+ Add Task"; 1 -> "+ Add Staff"; 3 -> "+ Add Coupon"; else -> null },
        onAdd = { editing.value = null; showDialog.value = true },
    ) {
        item {
            Column {
                when (tab.intValue) {
                    // This builder returns a value whose invoke() is called inside with(), so its
                    // content draws in this Column.
                    0 -> with(OperationsTaskSectionContent(state, vm, siteId, editing, showDialog, deleteTarget)) { invoke() }
                    1 -> StaffCardContent(state, editing, showDialog, deleteTarget)
                    2 -> ReviewsSectionContent(state, deleteTarget, vm, siteId)
                    // The coupons builder's result is drawn by calling its Content() inside
                    // with().
                    3 -> with(CouponsSectionContent(state, editing, showDialog, deleteTarget)) { Content() }
                    else -> {
                        // Notifications are display-only. There is no add, edit or delete action
                        // for them.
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
    // The form follows the current tab. The when has no branch for tabs 2 and 4, so nothing is
    // drawn there even if showDialog is set.
    if (showDialog.value) {
        val close = { showDialog.value = false }
        when (tab.intValue) {
            0 -> TaskFormDialog(siteId, editing.value, vm, close)
            1 -> StaffFormDialog(siteId, editing.value, vm, close)
            3 -> CouponFormDialog(siteId, editing.value, vm, close)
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
                    // Review deletion is the only call made without the label.
                    OpsDeleteKind.REVIEW -> vm.deleteReview(siteId, t.id)
                    OpsDeleteKind.COUPON -> vm.deleteCoupon(siteId, t.id, t.label)
                }
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}

@Composable
internal fun TaskFormDialog(siteId: String, editing: JsonObject?, vm: OperationsAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val title = formValue(editing, "") { it.str("title") }
    val priority = formValue(editing, "medium") { it.str("priority", "medium") }
    val status = formValue(editing, "todo") { it.str("status", "todo") }
    val desc = formValue(editing, "") { it.str("description") }
    AdminFormDialog("Task", id, {
        // addTask takes no status, so the status value is sent only on update.
        if (id.isBlank()) vm.addTask(siteId, title.value, priority.value, desc.value)
        else vm.updateTask(siteId, id, title.value, priority.value, status.value, desc.value)
    }, onDismiss) {
        FormField("Title", title)
        FormChips("Priority", listOf("low", "medium", "high"), priority)
        // Only updateTask takes a status; a new task starts as the backend sets it.
        if (id.isNotBlank()) FormChips("Status", listOf("todo", "in_progress", "blocked", "done"), status)
        FormField("Description", desc)
    }
}

@Composable
internal fun StaffFormDialog(siteId: String, editing: JsonObject?, vm: OperationsAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val name = formValue(editing, "") { it.str("name") }
    // The role is read from "role", then "designation", then "".
    val role = formValue(editing, "") { it.str("role", it.str("designation")) }
    val bio = formValue(editing, "") { it.str("bio") }
    // flag treats a missing "active" as on, so only a stored "false" shows the switch off. A new
    // staff member also starts active.
    val active = formValue(editing, true) { it.flag("active") }
    AdminFormDialog("Staff", id, {
        if (id.isBlank()) vm.addStaff(siteId, name.value, role.value, bio.value, active.value)
        else vm.updateStaff(siteId, id, name.value, role.value, bio.value, active.value)
    }, onDismiss) {
        FormField("Name", name)
        FormField("Role", role)
        FormField("Bio", bio)
        FormSwitch("Active", active)
    }
}

@Composable
internal fun CouponFormDialog(siteId: String, editing: JsonObject?, vm: OperationsAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val code = formValue(editing, "") { it.str("code") }
    // The discount type is read from "type", then "discountType", then "percent". The value is
    // likewise read from "value", then "discountValue".
    val type = formValue(editing, "percent") { it.str("type", it.str("discountType", "percent")) }
    val value = formValue(editing, "") { it.str("value", it.str("discountValue")) }
    val minOrder = formValue(editing, "") { it.str("minOrder") }
    val desc = formValue(editing, "") { it.str("description") }
    val active = formValue(editing, true) { it.flag("active") }
    AdminFormDialog("Coupon", id, {
        // Blank or non-numeric value and minimum order text become 0.0. For example, "" for the
        // minimum order sends 0.0.
        val v = value.value.toDoubleOrNull() ?: 0.0
        val min = minOrder.value.toDoubleOrNull() ?: 0.0
        if (id.isBlank()) vm.addCoupon(siteId, code.value, type.value, v, min, desc.value, active.value)
        else vm.updateCoupon(siteId, id, code.value, type.value, v, min, desc.value, active.value)
    }, onDismiss) {
        FormField("Code", code)
        FormChips("Discount type", listOf("percent", "fixed"), type)
        FormField("Value", value, number = true)
        FormField("Minimum order", minOrder, number = true)
        FormField("Description", desc)
        FormSwitch("Active", active)
    }
}
