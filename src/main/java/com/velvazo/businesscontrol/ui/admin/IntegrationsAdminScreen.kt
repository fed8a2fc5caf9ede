/*
 * Renders a site's integrations admin page, listing API keys and webhooks from the view model's
 * state and sending every change back through view-model calls. Loading runs when siteId changes,
 * on pull-to-refresh and from the Refresh button. Three pieces of local state drive the dialogs: a
 * flag that shows the webhook dialog, the webhook being edited (null means adding), and a pending
 * revoke or delete target. The webhook dialog creates or updates depending on whether the edited
 * hook has an id. The confirmation dialogs call revokeKey or deleteWebhook and then clear the
 * target.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Admin → Integrations: API Keys, Webhooks, and link to full docs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IntegrationsAdminScreen(
    siteId: String,
    onOpenWeb: () -> Unit,
    vm: IntegrationsAdminViewModel = hiltViewModel()
) {
    // Collected as Compose state, so each new value from vm.state recomposes the screen with its
    // isLoading, keys, webhooks, error and message fields.
    val state by vm.state.collectAsState()

    // Webhook add/edit dialog state
    var showWebhookDialog by remember { mutableStateOf(false) }
    // Null puts the dialog in add mode, and a held JSON object lets the dialog prefill its fields
    // from that webhook.
    var editingWebhook by remember { mutableStateOf<JsonObject?>(null) }

    // Pending revoke/delete confirmation
    var deleteTarget by remember { mutableStateOf<IntegDeleteTarget?>(null) }

    // Keyed on siteId, so the load runs on first composition and again only when siteId changes,
    // not on every recomposition.
    LaunchedEffect(siteId) { vm.refresh(siteId) }

    // isRefreshing follows state.isLoading, so the pull indicator also shows during the initial
    // load and Refresh-button loads.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = { vm.refresh(siteId) },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // ── Webhooks doc banner ──────────────────────────────────────────
            item {
                ListItem(
                    colors = ListItemDefaults.colors(containerColor = Color(0xFFEFF6FF)),
                    headlineContent = { Text("Webhooks & Full API Reference", fontWeight = FontWeight.SemiBold) },
                    supportingContent = { Text("When a task is created, service due, or invoice paid — attached services receive a signed HTTP POST. Tap to see the full developer docs, payload format, signature verification, and retry policy.") },
                    trailingContent = {
                        TextButton(onClick = onOpenWeb) {
                            Text("Open", color = Color(0xFF1D4ED8))
                        }
                    },
                    modifier = Modifier.clip(MaterialTheme.shapes.medium)
                )
            }

            // ── API Keys ─────────────────────────────────────────────────────
            if (state.isLoading && state.keys.isEmpty()) {
                // The spinner shows only while loading with no keys yet. Later reloads keep the
                // existing list visible and rely on the pull indicator.
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            // Error and message are checked separately, so both lines can show at the same time.
            if (state.error != null) {
                item { Text(state.error.orEmpty(), color = Color.Red, fontSize = 13.sp) }
            }
            if (state.message != null) {
                item { Text(state.message.orEmpty(), color = Color(0xFF065F46), fontSize = 13.sp) }
            }

            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("API Keys (${state.keys.size})", fontWeight = FontWeight.SemiBold)
                    // Disabled while loading so a second refresh can't start on top of one in
                    // progress.
                    TextButton(onClick = { vm.refresh(siteId) }, enabled = !state.isLoading) { Text("Refresh") }
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys are drawn with forEach inside a single lazy item rather than as
                    // separate items, so the whole list composes at once.
                    state.keys.forEach { key ->
                        val keyId = key.str("_id", key.str("id"))
                        val keyLabel = key.str("label", keyId)
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(keyLabel, modifier = Modifier.weight(1f))
                            // Revoke does not call the view model here. It only sets deleteTarget,
                            // which opens the confirmation at the bottom, and isKey = true selects
                            // the revoke wording.
                            TextButton(onClick = { deleteTarget = IntegDeleteTarget(id = keyId, label = keyLabel, isKey = true) }) {
                                Text("Revoke", color = Color.Red)
                            }
                        }
                    }
                }
            }

            // ── Webhooks ─────────────────────────────────────────────────────
            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Webhooks", fontWeight = FontWeight.SemiBold)
                    // editingWebhook is cleared first so the dialog opens in add mode even if an
                    // earlier edit left a hook set.
                    TextButton(onClick = {
                        editingWebhook = null
                        showWebhookDialog = true
                    }) { Text("Add") }
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.webhooks.forEach { hook ->
                        val hookId = hook.str("_id", hook.str("id"))
                        val hookUrl = hook.str("url", hookId)
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(hookUrl, modifier = Modifier.weight(1f))
                            // The hook is set before the dialog opens, so the
                            // remember(editingWebhook) fields in the dialog start from this hook's
                            // values.
                            TextButton(onClick = {
                                editingWebhook = hook
                                showWebhookDialog = true
                            }) { Text("Edit") }
                            TextButton(onClick = { deleteTarget = IntegDeleteTarget(id = hookId, label = hookUrl, isKey = false) }) {
                                Text("Delete", color = Color.Red)
                            }
                        }
                    }
                }
            }
        }
    }

    // Webhook add/edit dialog
    if (showWebhookDialog) {
        // A blank existingId means add mode. It selects the title, the button label, create versus
        // update, and whether the Active switch appears.
        val existingId = editingWebhook?.let { it.str("_id", it.str("id")) } ?: ""
        val existingUrl = editingWebhook?.str("url", "https://") ?: "https://"
        // Events are read as a JSON array of strings joined with ", ". If events is missing or is
        // not an array, runCatching turns the failure into null. Null or blank becomes "*". For
        // example, ["task.created","invoice.paid"] becomes "task.created, invoice.paid", and add
        // mode gives "*".
        val existingEvents = runCatching {
            editingWebhook?.get("events")?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }?.joinToString(", ")
        }.getOrNull().orEmpty().ifBlank { "*" }
        // Active counts as true unless the field reads exactly "false". In add mode the left side
        // is null, which is not "false", so it starts true.
        val existingActive = editingWebhook?.str("active", "true") != "false"
        // Keyed on editingWebhook, so switching to a different hook resets the fields, while typed
        // text survives ordinary recompositions.
        var url by remember(editingWebhook) { mutableStateOf(existingUrl) }
        var eventsRaw by remember(editingWebhook) { mutableStateOf(existingEvents) }
        var active by remember(editingWebhook) { mutableStateOf(existingActive) }

        // Confirm does nothing on a blank URL and keeps the dialog open. Otherwise it passes the
        // events text as typed and closes the dialog. Create sends no active flag.
        AlertDialog(
            onDismissRequest = { showWebhookDialog = false },
            confirmButton = {
                Button(onClick = {
                    if (url.isBlank()) return@Button
                    if (existingId.isBlank()) vm.createWebhook(siteId, url, eventsRaw)
                    else vm.updateWebhook(siteId, existingId, url, eventsRaw, active)
                    showWebhookDialog = false
                }) { Text(if (existingId.isBlank()) "Add Webhook" else "Save") }
            },
            dismissButton = { TextButton(onClick = { showWebhookDialog = false }) { Text("Cancel") } },
            title = { Text(if (existingId.isBlank()) "Add Webhook" else "Edit Webhook") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = url, onValueChange = { url = it }, label = { Text("Webhook URL") }, singleLine = true)
                    OutlinedTextField(value = eventsRaw, onValueChange = { eventsRaw = it }, label = { Text("Events (comma-separated or *)") }, singleLine = true)
                    // The switch appears only in edit mode, because only updateWebhook receives
                    // the active value.
                    if (existingId.isNotBlank()) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("Webhook Active")
                            Switch(checked = active, onCheckedChange = { active = it })
                        }
                    }
                }
            }
        )
    }

    // Delete confirmation
    deleteTarget?.let { target ->
        if (target.isKey) {
            // Confirming calls the view model and then clears deleteTarget, which removes the
            // dialog. Dismissing only clears the target.
            ConfirmDeleteDialog(
                title = "Revoke API Key?",
                message = "Revoke \"${target.label}\"? Any apps using this key will immediately lose access.",
                confirmLabel = "Revoke",
                onConfirm = { vm.revokeKey(siteId, target.id, target.label); deleteTarget = null },
                onDismiss = { deleteTarget = null }
            )
        } else {
            // No confirmLabel is given here, so the webhook dialog uses ConfirmDeleteDialog's own
            // default label.
            ConfirmDeleteDialog(
                title = "Delete Webhook?",
                message = "Remove webhook \"${target.label}\"?",
                onConfirm = { vm.deleteWebhook(siteId, target.id, target.label); deleteTarget = null },
                onDismiss = { deleteTarget = null }
            )
        }
    }
}
