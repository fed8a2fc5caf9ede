/*
 * A site's cashbook: income, expense and net totals, then its entries, added and edited through
 * a form dialog and deleted behind a confirmation.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.KpiTile
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandIndigo
import com.velvazo.businesscontrol.ui.theme.brandRose
import kotlinx.serialization.json.JsonObject

/**
 * The screen has no tabs: one summary row of totals, then the entry list. Add, edit and delete
 * flow through the editing, showDialog and deleting states that it passes to the list builder.
 */
@Composable
fun FinanceAdminScreen(siteId: String, onOpenWeb: () -> Unit, vm: FinanceAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // id, title and amount of the entry waiting for confirmation.
    val deleting = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    // The effect loads the cashbook on first show and again whenever siteId changes.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Finance", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        addLabel = "+ Add Entry", onAdd = { editing.value = null; showDialog.value = true },
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The totals are shown exactly as the state renders them, after a ₹ sign.
                // weight(1f) on each tile splits the row into equal thirds.
                KpiTile("Income", "₹${s.totalIncome}", brandEmerald, Icons.Default.TrendingUp, Modifier.weight(1f))
                KpiTile("Expense", "₹${s.totalExpense}", brandRose, Icons.Default.TrendingDown, Modifier.weight(1f))
                KpiTile("Net", "₹${s.netProfit}", brandIndigo, Icons.Default.AccountBalance, Modifier.weight(1f))
            }
        }
        // The list builder gets the current state value, plus the three mutable states it sets
        // when a row's edit or delete action fires.
        item { Column { FinanceEntriesContent(s, editing, showDialog, deleting) } }
    }
    // The trailing lambda only hides the dialog, and editing keeps its value until the add button
    // clears it.
    if (showDialog.value) FinanceEntryFormDialog(siteId, editing.value, vm) { showDialog.value = false }
    // The title is sent to deleteEntry along with the id, and the confirmation message shows the
    // title and amount taken from the Triple.
    deleting.value?.let { (id, title, amount) ->
        ConfirmDeleteDialog(
            title = "Delete Entry?",
            message = "Remove \"$title\" (₹$amount) from the cashbook?",
            onConfirm = { vm.deleteEntry(siteId, id, title); deleting.value = null },
            onDismiss = { deleting.value = null },
        )
    }
}

@Composable
internal fun FinanceEntryFormDialog(siteId: String, editing: JsonObject?, vm: FinanceAdminViewModel, onDismiss: () -> Unit) {
    val id = editing.rowId()
    // A new entry starts as an expense, and a stored row without a type also reads as "expense".
    val type = formValue(editing, "expense") { it.str("type", "expense") }
    val title = formValue(editing, "") { it.str("title") }
    val amount = formValue(editing, "") { it.str("amount") }
    val category = formValue(editing, "") { it.str("category") }
    // The payment method defaults to "upi". A stored method outside the four chips still fills the
    // form and is sent back unchanged.
    val method = formValue(editing, "upi") { it.str("paymentMethod", "upi") }
    val party = formValue(editing, "") { it.str("partyName") }
    val notes = formValue(editing, "") { it.str("notes") }
    AdminFormDialog("Entry", id, {
        // Amount text that is blank or not a number, such as "" or "12a", becomes 0.0, while
        // "250.5" becomes 250.5. The Decimal keyboard only suggests the input type; it does not
        // block other text.
        val a = amount.value.toDoubleOrNull() ?: 0.0
        // A blank id selects addEntry; otherwise updateEntry is called with the same fields plus
        // the id.
        if (id.isBlank()) vm.addEntry(siteId, type.value, title.value, a, category.value, method.value, party.value, notes.value)
        else vm.updateEntry(siteId, id, type.value, title.value, a, category.value, method.value, party.value, notes.value)
    }, onDismiss) {
        FormChips("Type", listOf("income", "expense"), type)
        FormField("Title", title)
        FormField("Amount", amount, number = true)
        FormField("Category", category)
        FormChips("Payment method", listOf("upi", "cash", "card", "bank"), method)
        FormField("Party name", party)
        FormField("Notes", notes)
    }
}
