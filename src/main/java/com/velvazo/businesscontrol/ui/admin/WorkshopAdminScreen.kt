/*
 * A workshop's overview counts, then its job cards (0), technicians (1) and quotations (2).
 * Each kind is added and edited through a form dialog; deletions go through one confirmation
 * dialog.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.KpiTile
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandAmber
import com.velvazo.businesscontrol.ui.theme.brandPurple
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Draws the workshop admin screen and keeps all of its UI state here. The selected tab, the row
 * being edited, whether the form dialog is open, and any pending delete all live in this function.
 * The form dialog and the delete confirmation are drawn after the list, so they sit over it.
 */
@Composable
fun WorkshopAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: WorkshopAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    // Keyed on initialTab, so a new initialTab from the caller replaces whatever tab the user had
    // picked. A tab change made inside the screen is kept until that happens.
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    // Null means the form dialog adds a new row. onAdd clears this before opening the dialog, so a
    // previous edit never leaks into an add.
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // While this is non-null the confirmation dialog below is shown for that row.
    val deleteTarget = remember { mutableStateOf<WorkshopDeleteTarget?>(null) }
    // Reloads on first composition and again whenever siteId changes.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    // coerceIn keeps the label lookup inside the three-entry list. For example, an initialTab of 5
    // reads index 2, "+ Add Quotation", instead of throwing.
    AdminScreenFrame(
        "Workshop", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("Job Cards", "Technicians", "Quotations"),
        tab = tab.intValue, onTab = { tab.intValue = it },
        addLabel = listOf("+ Add Job Card", "+ Add Technician", "+ Add Quotation")[tab.intValue.coerceIn(0, 2)],
        onAdd = { editing.value = null; showDialog.value = true },
    ) {
        // The two counters sit above the tab content, so they show on every tab.
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                KpiTile("Active Job Cards", s.activeCount, brandPurple, Icons.Default.Build, Modifier.weight(1f))
                KpiTile("In Progress", s.inProgressCount, brandAmber, Icons.Default.Engineering, Modifier.weight(1f))
            }
        }
        item {
            Column {
                // Any tab value other than 0 or 1 falls to the quotation list.
                when (tab.intValue) {
                    0 -> JobCardsSectionContent(state, vm, siteId, editing, showDialog, deleteTarget)(this)
                    1 -> with(WorkshopAdminTechniciansContent(state, editing, showDialog, deleteTarget)) { Content() }
                    else -> QuotationListContent(state, editing, showDialog, deleteTarget)(this)
                }
            }
        }
    }
    // The dialog kind follows the current tab. The same dialog both adds and edits, depending on
    // editing.value.
    if (showDialog.value) {
        // Closing only hides the dialog and leaves editing untouched. The next add or row edit
        // overwrites it.
        val close = { showDialog.value = false }
        when (tab.intValue) {
            0 -> JobCardFormDialog(siteId, editing.value, vm, close)
            1 -> TechnicianFormDialog(siteId, editing.value, vm, close)
            else -> QuotationFormDialog(siteId, editing.value, vm, close)
        }
    }
    // Confirm runs the delete that matches the target's kind and then clears the target. Dismiss
    // clears it without deleting, and either way the dialog disappears.
    deleteTarget.value?.let { t ->
        ConfirmDeleteDialog(
            title = "Delete ${t.label}?",
            message = "Remove \"${t.label}\" from the workshop?",
            onConfirm = {
                when (t.kind) {
                    WorkshopDeleteKind.JOB_CARD -> vm.deleteJobCard(siteId, t.id, t.label)
                    WorkshopDeleteKind.TECHNICIAN -> vm.deleteTechnician(siteId, t.id, t.label)
                    WorkshopDeleteKind.QUOTATION -> vm.deleteQuotation(siteId, t.id, t.label)
                }
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}

/** Customer and vehicle fields that job cards and quotations both keep nested. */
private class VehicleFields(
    val name: MutableState<String>, val phone: MutableState<String>,
    val make: MutableState<String>, val model: MutableState<String>, val reg: MutableState<String>,
)

/**
 * Reads the customer fields from the nested customerInfo object and the vehicle fields from
 * vehicle. A missing object or key yields empty text, as does a null editing row.
 */
@Composable
private fun vehicleFields(editing: JsonObject?) = VehicleFields(
    formValue(editing, "") { it.obj("customerInfo")?.str("name").orEmpty() },
    formValue(editing, "") { it.obj("customerInfo")?.str("phone").orEmpty() },
    formValue(editing, "") { it.obj("vehicle")?.str("make").orEmpty() },
    formValue(editing, "") { it.obj("vehicle")?.str("model").orEmpty() },
    formValue(editing, "") { it.obj("vehicle")?.str("regNumber").orEmpty() },
)

/**
 * Shows the five shared fields in a fixed order. Both the job card and quotation dialogs call this
 * first.
 */
@Composable
private fun VehicleFields.Show() {
    FormField("Customer name", name)
    FormField("Customer phone", phone)
    FormField("Make", make)
    FormField("Model", model)
    FormField("Registration number", reg)
}

/**
 * A blank id selects the create path on save; otherwise the row is updated. The four shared
 * customer and vehicle values come from vehicleFields, and priority defaults to "normal".
 */
@Composable
internal fun JobCardFormDialog(siteId: String, editing: JsonObject?, vm: WorkshopAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val v = vehicleFields(editing)
    val serviceType = formValue(editing, "") { it.str("serviceType") }
    val priority = formValue(editing, "normal") { it.str("priority", "normal") }
    // A new card sends its complaint; an edit sends customer notes.
    val notes = formValue(editing, "") { it.str("customerNotes", (it["complaints"] as? JsonArray)?.firstOrNull()?.jsonPrimitive?.content.orEmpty()) }
    // The save lambda picks createJobCard or updateJobCard by whether the id is blank. Both
    // receive the same nine values.
    AdminFormDialog("Job Card", id, {
        if (id.isBlank()) vm.createJobCard(siteId, v.name.value, v.phone.value, v.make.value, v.model.value, v.reg.value, serviceType.value, priority.value, notes.value)
        else vm.updateJobCard(siteId, id, v.name.value, v.phone.value, v.make.value, v.model.value, v.reg.value, serviceType.value, priority.value, notes.value)
    }, onDismiss) {
        v.Show()
        FormField("Service type", serviceType)
        FormChips("Priority", listOf("low", "normal", "high", "urgent"), priority)
        // The label follows the complaint-versus-notes rule above.
        FormField(if (id.isBlank()) "Complaint" else "Notes", notes)
    }
}

/**
 * Role defaults to "Mechanic" and active to true. Specialty reads "specialty" first and falls back
 * to "specialization". For example, a row holding only specialization "Brakes" opens with
 * "Brakes".
 */
@Composable
internal fun TechnicianFormDialog(siteId: String, editing: JsonObject?, vm: WorkshopAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val name = formValue(editing, "") { it.str("name") }
    val role = formValue(editing, "Mechanic") { it.str("role", "Mechanic") }
    val phone = formValue(editing, "") { it.str("phone") }
    val specialty = formValue(editing, "") { it.str("specialty", it.str("specialization")) }
    val bay = formValue(editing, "") { it.str("bayOrRamp") }
    val active = formValue(editing, true) { it.flag("active") }
    AdminFormDialog("Technician", id, {
        if (id.isBlank()) vm.addTechnician(siteId, name.value, role.value, phone.value, specialty.value, bay.value)
        else vm.updateTechnician(siteId, id, name.value, role.value, phone.value, specialty.value, bay.value, active.value)
    }, onDismiss) {
        FormField("Name", name)
        FormField("Role", role)
        FormField("Phone", phone)
        FormField("Specialty", specialty)
        FormField("Bay or ramp", bay)
        // Only updateTechnician takes the active flag.
        if (id.isNotBlank()) FormSwitch("Active", active)
    }
}

/**
 * Status defaults to "draft". createQuotation receives no status, so the chips appear only when an
 * existing quotation is edited.
 */
@Composable
internal fun QuotationFormDialog(siteId: String, editing: JsonObject?, vm: WorkshopAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val v = vehicleFields(editing)
    val status = formValue(editing, "draft") { it.str("status", "draft") }
    val notes = formValue(editing, "") { it.str("notes") }
    AdminFormDialog("Quotation", id, {
        if (id.isBlank()) vm.createQuotation(siteId, v.name.value, v.phone.value, v.make.value, v.model.value, v.reg.value, notes.value)
        else vm.updateQuotation(siteId, id, v.name.value, v.phone.value, v.make.value, v.model.value, v.reg.value, status.value, notes.value)
    }, onDismiss) {
        v.Show()
        // Only updateQuotation takes a status.
        if (id.isNotBlank()) FormChips("Status", listOf("draft", "sent", "approved", "rejected"), status)
        FormField("Notes", notes)
    }
}
