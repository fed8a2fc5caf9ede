/*
 * Keeps the admin screen's FAQ and category lists in one state flow and reloads them from the
 * repository. refresh fetches both lists and writes them in a single update. Each add, update or
 * remove call goes to the repository, and the add and update calls set a notice from the result.
 * Every one of these then calls refresh, so the shown lists always come from a fresh fetch. Each
 * call runs in its own coroutine in viewModelScope.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ContentAdminViewModel @Inject constructor(
    private val repo: BusinessRepository
) : ViewModel() {

    private val _state = MutableStateFlow(ContentAdminUiState())
    val state: StateFlow<ContentAdminUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Both requests start before either is awaited, so the two lists load at the same
            // time.
            val faqDeferred = async { repo.listFaqs(siteId) }
            val catDeferred = async { repo.listCategories(siteId) }
            val faqRes = faqDeferred.await()
            val catRes = catDeferred.await()
            // If both loads fail, only the FAQ error message is kept.
            val err = faqRes.exceptionOrNull()?.message ?: catRes.exceptionOrNull()?.message
            _state.update {
                // A failed load yields an empty list rather than keeping the previous entries.
                it.copy(
                    isLoading = false,
                    error = err,
                    faqs = faqRes.getOrNull()?.arr("faqs", "data") ?: emptyList(),
                    categories = catRes.getOrNull()?.arr("categories", "data") ?: emptyList()
                )
            }
        }
    }

    fun addFaq(siteId: String, q: String, a: String) {
        viewModelScope.launch {
            repo.createFaq(siteId, q, a).fold(
                onSuccess = {
                    _state.update { s -> s.copy(message = "FAQ added") }
                },
                onFailure = { e -> _state.update { s -> s.copy(message = e.message) } }
            )
            // This runs after success or failure, and refresh launches a new coroutine, so addFaq
            // does not wait for the reload.
            refresh(siteId)
        }
    }

    fun updateFaq(siteId: String, id: String, q: String, a: String) {
        viewModelScope.launch {
            // The failure notice here is prefixed with "Update failed:", while the add methods
            // show the bare message.
            repo.updateFaq(siteId, id, q, a).fold(
                onSuccess = {
                    _state.update { s -> s.copy(message = "FAQ updated") }
                },
                onFailure = { e -> _state.update { s -> s.copy(message = "Update failed: ${e.message}") } }
            )
            refresh(siteId)
        }
    }

    fun removeFaq(siteId: String, id: String) {
        viewModelScope.launch {
            // The delete result is not read, so no notice is set and only the reloaded list shows
            // the outcome.
            repo.deleteFaq(siteId, id)
            refresh(siteId)
        }
    }

    fun addCategory(siteId: String, name: String, type: String, icon: String, desc: String) {
        viewModelScope.launch {
            // The repository receives desc before type and icon, which differs from this method's
            // parameter order.
            repo.createCategory(siteId, name, desc, type, icon).fold(
                onSuccess = {
                    _state.update { s -> s.copy(message = "Category '$name' added") }
                },
                onFailure = { e -> _state.update { s -> s.copy(message = e.message) } }
            )
            refresh(siteId)
        }
    }

    fun updateCategory(siteId: String, id: String, name: String, type: String, icon: String, desc: String) {
        viewModelScope.launch {
            repo.updateCategory(siteId, id, name, type, icon, desc).fold(
                onSuccess = {
                    _state.update { s -> s.copy(message = "Category '$name' updated") }
                },
                onFailure = { e -> _state.update { s -> s.copy(message = "Update failed: ${e.message}") } }
            )
            refresh(siteId)
        }
    }

    fun removeCategory(siteId: String, id: String) {
        viewModelScope.launch {
            // As with removeFaq, any outcome appears only through the reloaded list.
            repo.deleteCategory(siteId, id)
            refresh(siteId)
        }
    }

}
