/*
 * A site's FAQ (tab 0) and categories (tab 1): added and edited through a form dialog, deleted
 * behind a confirmation.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject

/**
 * The state is kept as a State object, not a delegated value, because it is handed whole to the
 * FAQ and category list builders. The dialogs and delete confirmation are drawn after the frame,
 * so they overlay it.
 */
@Composable
fun ContentAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: ContentAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    // The tab is remembered with initialTab as its key, so passing a new initialTab resets it.
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    // A null editing row means the next dialog opens in add mode. The add button sets it to null
    // before showing the dialog.
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // first: true for a FAQ, false for a category; then id and label.
    val deleting = remember { mutableStateOf<Triple<Boolean, String, String>?>(null) }
    // The effect reloads FAQs and categories when the screen first shows and whenever siteId
    // changes.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Content", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("FAQ (${s.faqs.size})", "Categories (${s.categories.size})"),
        tab = tab.intValue, onTab = { tab.intValue = it },
        addLabel = if (tab.intValue == 0) "+ Add FAQ" else "+ Add Category",
        onAdd = { editing.value = null; showDialog.value = true },
    ) {
        item {
            Column {
                // Each builder returns a value that is called immediately with this Column's scope
                // as its argument.
                if (tab.intValue == 0) ContentAdminFaqContent(state, editing, showDialog, deleting)(this)
                else CategoryListContent(state, editing, showDialog, deleting)(this)
            }
        }
    }
    // The form follows the current tab, so it is a FAQ form on tab 0 and a category form on any
    // other tab.
    if (showDialog.value) {
        // Closing only hides the dialog and leaves editing as it was. Opening the add form resets
        // editing to null itself.
        val close = { showDialog.value = false }
        if (tab.intValue == 0) FaqFormDialog(siteId, editing.value, vm, close) else CategoryFormDialog(siteId, editing.value, vm, close)
    }
    // Confirming runs the FAQ or category removal chosen by the first Triple element, then clears
    // the pending target. Dismissing only clears it.
    deleting.value?.let { (isFaq, id, label) ->
        ConfirmDeleteDialog(
            title = if (isFaq) "Delete FAQ?" else "Delete Category?",
            message = "Remove \"$label\"?",
            onConfirm = { if (isFaq) vm.removeFaq(siteId, id) else vm.removeCategory(siteId, id); deleting.value = null },
            onDismiss = { deleting.value = null },
        )
    }
}

@Composable
internal fun FaqFormDialog(siteId: String, editing: JsonObject?, vm: ContentAdminViewModel, onDismiss: () -> Unit) {
    // For a null editing row rowId returns "", which puts the dialog in add mode and selects
    // addFaq on confirm.
    val id = editing.rowId()
    // The form values are keyed on the editing row, so opening a different row refills the fields
    // instead of keeping the previous text.
    val question = formValue(editing, "") { it.str("question") }
    val answer = formValue(editing, "") { it.str("answer") }
    AdminFormDialog("FAQ", id, {
        if (id.isBlank()) vm.addFaq(siteId, question.value, answer.value)
        else vm.updateFaq(siteId, id, question.value, answer.value)
    }, onDismiss) {
        FormField("Question", question)
        FormField("Answer", answer)
    }
}

@Composable
internal fun CategoryFormDialog(siteId: String, editing: JsonObject?, vm: ContentAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    val name = formValue(editing, "") { it.str("name") }
    // An existing category with no type reads as "product", the same value a new one starts with.
    val type = formValue(editing, "product") { it.str("type", "product") }
    val icon = formValue(editing, "") { it.str("icon") }
    val desc = formValue(editing, "") { it.str("description") }
    AdminFormDialog("Category", id, {
        // Add and update send the same four fields. Update differs only by also sending the row
        // id.
        if (id.isBlank()) vm.addCategory(siteId, name.value, type.value, icon.value, desc.value)
        else vm.updateCategory(siteId, id, name.value, type.value, icon.value, desc.value)
    }, onDismiss) {
        FormField("Name", name)
        FormChips("Type", listOf("product", "service", "both"), type)
        FormField("Icon", icon)
        FormField("Description", desc)
    }
}
