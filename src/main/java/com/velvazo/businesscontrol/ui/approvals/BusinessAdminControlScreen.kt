/*
 * Renders a site's CRM control screen from the view model's state: pending approval suggestions,
 * leads, and recent activity, with buttons to add a lead and to sync from Dropbox. Every user
 * action calls a view-model method with the current siteId, and the resulting state flows back in
 * through vm.state. Three pieces of local UI state decide which overlays are shown:
 * showLeadDialog, editingLead (null means add mode) and deleteTarget (non-null opens a
 * confirmation). Approving a suggestion takes effect at once, while rejecting a suggestion or
 * deleting a lead goes through a confirmation dialog first.
 */
package com.velvazo.businesscontrol.ui.approvals

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BusinessAdminControlScreen(siteId: String, vm: BusinessAdminControlViewModel = hiltViewModel()) {
    // The screen recomposes whenever the view model emits a new state, so every list, banner and
    // loading flag below reads this one snapshot.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder
    // showLeadDialog and editingLead are set together: every opener assigns editingLead first,
    // then sets showLeadDialog to true, so the dialog reads the intended lead on its first frame.
    val showLeadDialogHolder = remember { mutableStateOf(false) }
    val editingLeadHolder = remember { mutableStateOf<JsonObject?>(null) }
    var showLeadDialog by showLeadDialogHolder
    var editingLead by editingLeadHolder
    // Holds whichever approval or lead is waiting for confirmation; the dialogs at the end clear
    // it back to null on both confirm and dismiss.
    val deleteTargetHolder = remember { mutableStateOf<ControlDeleteTarget?>(null) }
    var deleteTarget by deleteTargetHolder
    // Keyed on siteId, so the data loads once on first composition and loads again only when the
    // screen is shown for a different site.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    // The pull indicator is bound directly to state.isLoading, so any load started by the view
    // model also shows here, including syncs and button refreshes.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = { vm.refresh(siteId) },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item {
                Text(
                    "CRM leads (add, edit, status, priority). Drop contacts into Dropbox with an attribute table \u2014 click Sync and they become leads automatically. Duplicates are skipped on re-sync.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    // Clearing editingLead before opening makes the dialog start in add mode with
                    // empty fields, even if a lead was edited earlier.
                    Button(
                        onClick = {
                            editingLead = null
                            showLeadDialog = true
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentBlue),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("+ ", color = Color(0xFF3B2600))
                            Text("Add Lead", color = Color(0xFF3B2600))
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // Disabled while a load is running, so the user cannot start a second import
                    // on top of one already in progress.
                    AssistChip(onClick = { vm.importFromDocx(siteId) }, label = { ChipLabel("Sync from Dropbox") }, enabled = !state.isLoading, leadingIcon = { Text("\u21BB") })
                }
            }

            // The inline spinner appears only on a load with no leads and no approvals yet; once
            // either list has entries, reloads show only the pull-to-refresh indicator. The
            // activity list is not part of this check.
            if (state.isLoading && state.leads.isEmpty() && state.approvals.isEmpty()) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 12.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Loading control center...", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // An error banner and a message banner can both show at once; each is keyed only on
            // whether its own field is non-null.
            if (state.error != null) {
                item { BannerCard(state.error.orEmpty(), isError = true) }
            }
            if (state.message != null) {
                item { BannerCard(state.message.orEmpty(), isError = false) }
            }
            item { ApprovalSectionItem(stateHolder, vm, siteId, deleteTargetHolder) }
            item {
                // Does the same as the Add Lead button at the top: it clears editingLead and opens
                // the dialog in add mode.
                TextButton(onClick = {
                    editingLead = null
                    showLeadDialog = true
                }) { Text("+ New lead") }
            }
            item {
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = TintedCardColor), modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Leads (${state.leads.size})", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        if (state.leads.isEmpty()) {
                            Text("No leads yet — click + Add Lead, or Sync from Dropbox to import contact files.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        LeadsSectionContent(stateHolder, editingLeadHolder, showLeadDialogHolder, deleteTargetHolder, vm, siteId)
                    }
                }
            }
            item {
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = TintedCardColor), modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Recent activity (${state.inbox.size})", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                            Spacer(Modifier.width(8.dp))
                            // Triggers the same full reload as pull-to-refresh, not just a reload
                            // of the activity list.
                            TextButton(onClick = { vm.refresh(siteId) }) { Text("Refresh") }
                        }
                        if (state.inbox.isEmpty()) {
                            Text("No recent control activity.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        state.inbox.forEachIndexed { idx, ac ->
                            Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier.width(20.dp).fillMaxHeight(),
                                ) {
                                    // The first matching branch wins and matching ignores case.
                                    // For example, a kind of "lead_approved" contains "lead", so
                                    // it gets AccentBlue rather than AccentYellow.
                                    val dotColor = when {
                                        str(ac, "kind", "").lowercase().contains("lead") -> AccentBlue
                                        str(ac, "kind", "").lowercase().contains("approv") -> AccentYellow
                                        else -> AccentAmber
                                    }
                                    // A connector line is drawn above and below each dot, so the
                                    // rows read as one continuous timeline.
                                    Box(Modifier.weight(1f).width(2.dp).background(Color(0xFF252A38)))
                                    Box(Modifier.size(10.dp).background(dotColor, RoundedCornerShape(5.dp)))
                                    Box(Modifier.weight(1f).width(2.dp).background(Color(0xFF252A38)))
                                }
                                Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = TintedCardColor), modifier = Modifier.fillMaxWidth()) {
                                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                        // Falls back to the label "activity" when an entry has no
                                        // kind, and to empty body text when it has no text.
                                        Text(str(ac, "kind", "activity"), fontWeight = FontWeight.SemiBold)
                                        Text(str(ac, "text", ""), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    if (showLeadDialog) {
        // The dialog is composed outside the PullToRefreshBox, so it overlays the list and is not
        // part of the scrolled content.
        val existing = editingLead
        // The mode is chosen by this id, not by whether editingLead is set: if the string read
        // from "id" and "_id" is blank, the dialog treats the lead as new.
        val existingId = existing?.let { str(it, "id", str(it, "_id")) } ?: ""
        // Each field is remembered with existing as its key, so opening the dialog for a different
        // lead resets all fields to that lead's values instead of keeping the previous edits.
        var name by remember(existing) { mutableStateOf(existing?.let { str(it, "name", "") } ?: "") }
        var phone by remember(existing) { mutableStateOf(existing?.let { str(it, "phone", "") } ?: "") }
        var email by remember(existing) { mutableStateOf(existing?.let { str(it, "email", "") } ?: "") }
        var company by remember(existing) { mutableStateOf(existing?.let { str(it, "company", "") } ?: "") }
        // Defaults are "new" for status and "medium" for priority; these match entries in the chip
        // lists below, so one chip starts selected.
        var status by remember(existing) { mutableStateOf(existing?.let { str(it, "status", "new") } ?: "new") }
        var priority by remember(existing) { mutableStateOf(existing?.let { str(it, "priority", "medium") } ?: "medium") }
        // The note always starts empty, even when editing; it is sent as new text and is not a
        // copy of any note already on the lead.
        var note by remember(existing) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showLeadDialog = false },
            title = { Text(if (existingId.isBlank()) "Add Lead" else "Edit Lead") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(name, { name = it }, label = { NameLabel() }, singleLine = true)
                    OutlinedTextField(phone, { phone = it }, label = { PhoneLabel() }, singleLine = true)
                    OutlinedTextField(email, { email = it }, label = { EmailLabel() }, singleLine = true)
                    // Company, status and priority can only be edited in edit mode, and addLead
                    // does not receive them.
                    if (existingId.isNotBlank()) {
                        OutlinedTextField(company, { company = it }, label = { CompanyLabel() }, singleLine = true)
                        Text("Status", style = MaterialTheme.typography.labelMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.horizontalScroll(rememberScrollState())) {
                            // Status can only be one of these six values; a stored status outside
                            // the list stays as it is, but no chip shows as selected.
                            listOf("new", "contacted", "qualified", "proposal", "won", "lost").forEach { s ->
                                FilterChip(selected = status == s, onClick = { status = s }, label = { ChipLabel(s) })
                            }
                        }
                        Text("Priority", style = MaterialTheme.typography.labelMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            listOf("low", "medium", "high").forEach { pr ->
                                FilterChip(selected = priority == pr, onClick = { priority = pr }, label = { ChipLabel(pr) })
                            }
                        }
                    }
                    OutlinedTextField(value = note, onValueChange = { note = it }, label = { NoteLabel(existingId) })
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (name.isNotBlank() && (phone.isNotBlank() || email.isNotBlank())) {
                        if (existingId.isBlank()) vm.addLead(siteId, name, phone, email, note)
                        else vm.editLead(siteId, existingId, name, phone, email, company, status, priority, note)
                        // The dialog closes as soon as the call is made, without waiting for the
                        // view model's result; any failure shows later through state.error.
                        showLeadDialog = false
                    }
                }) { SaveLeadLabel(existingId) }
            },
            dismissButton = { TextButton(onClick = { showLeadDialog = false }) { CancelLabel() } },
        )
    }
    // Both confirmation dialogs are driven by the same deleteTarget value, and isApprovalReject
    // decides which of the two is shown.
    deleteTarget?.let { target ->
        if (target.isApprovalReject) {
            // Confirming calls decide with false, the same endpoint used for approval but with the
            // opposite answer.
            ConfirmDeleteDialog(
                title = "Reject Suggestion?",
                message = "Reject \"${target.label}\"? It will not be applied.",
                confirmLabel = "Reject",
                onConfirm = {
                    vm.decide(siteId, target.id, false)
                    deleteTarget = null
                },
                onDismiss = { deleteTarget = null },
            )
        } else {
            // The label is passed to deleteLead together with the id, and the dialog closes as
            // soon as the call is made.
            ConfirmDeleteDialog(
                title = "Delete Lead?",
                message = "Permanently remove lead \"${target.label}\"?",
                onConfirm = {
                    vm.deleteLead(siteId, target.id, target.label)
                    deleteTarget = null
                },
                onDismiss = { deleteTarget = null },
            )
        }
    }
}
