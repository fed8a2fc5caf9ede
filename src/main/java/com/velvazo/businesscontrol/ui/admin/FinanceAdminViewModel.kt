/*
 * Holds the finance screen state for one site as a StateFlow and fills it from the repository's
 * finance summary. Adding, updating or deleting an entry sets a result message and then calls
 * refresh, so totals and entries are reloaded after every change, whether it succeeded or failed.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FinanceAdminViewModel @Inject constructor(private val repo: BusinessRepository) : ViewModel() {
    /**
     * Only this class writes the state; the UI reads the read-only view exposed below.
     */
    private val _state = MutableStateFlow(FinanceUiState())
    val state = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            // Clears any earlier load error so a stale error is not shown while the new load runs.
            _state.update { it.copy(isLoading = true, error = null) }
            repo.getFinanceSummary(siteId).onSuccess { raw ->
                val root = obj(raw, "data") ?: raw
                // Totals may sit under "summary" or "totals", or directly on the root.
                val s = obj(root, "summary") ?: obj(root, "totals") ?: root
                // Each total tries its keys in order before defaulting to "0". For example,
                // {"income":"500"} with no "totalIncome" key yields totalIncome "500". Entries are
                // looked up from the root, not from the totals object.
                _state.update { it.copy(isLoading = false, totalIncome = str(s, "totalIncome", str(s, "income", "0")), totalExpense = str(s, "totalExpenses", str(s, "totalExpense", str(s, "expense", "0"))), netProfit = str(s, "netProfit", str(s, "net", "0")), entries = arr(root, "entries", "transactions", "recentEntries")) }
            }.onFailure { _state.update { s -> s.copy(isLoading = false, error = it.message) } }
        }
    }

    fun addEntry(siteId: String, type: String, title: String, amount: Double, category: String, paymentMethod: String, partyName: String, notes: String) {
        viewModelScope.launch {
            // Clears the previous message but keeps the old totals on screen until the refresh
            // below replaces them.
            _state.update { it.copy(isLoading = true, message = null) }
            repo.addFinanceEntry(siteId, type, title, amount, category, paymentMethod, partyName, notes).onSuccess {
                _state.update { s -> s.copy(isLoading = false, message = "Recorded $type entry") }
            }.onFailure { _state.update { s -> s.copy(isLoading = false, message = "Error: ${it.message}") } }
            // Runs after both outcomes. refresh starts its own coroutine and copies the state
            // forward, so the message set above stays visible through the reload.
            refresh(siteId)
        }
    }

    fun updateEntry(siteId: String, entryId: String, type: String, title: String, amount: Double, category: String, paymentMethod: String, partyName: String, notes: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            repo.updateFinanceEntry(siteId, entryId, type, title, amount, category, paymentMethod, partyName, notes).onSuccess {
                _state.update { s -> s.copy(isLoading = false, message = "Entry '$title' updated") }
            }.onFailure { _state.update { s -> s.copy(isLoading = false, message = "Update failed: ${it.message}") } }
            refresh(siteId)
        }
    }

    fun deleteEntry(siteId: String, entryId: String, title: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            repo.deleteFinanceEntry(siteId, entryId).onSuccess {
                _state.update { s -> s.copy(isLoading = false, message = "Deleted '$title'") }
            }.onFailure { _state.update { s -> s.copy(isLoading = false, message = "Delete failed: ${it.message}") } }
            refresh(siteId)
        }
    }
}
