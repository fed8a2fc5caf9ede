/*
 * Loads a site's overview and page list from the repository, saves its basic business details, and
 * publishes everything as one WebsiteStudioUiState flow. refresh runs both reads at once and maps
 * the overview into the business fields. saveBasicInfo writes the fields, sets a status message,
 * then reloads through refresh. Every change goes through _state.update, which copies the previous
 * state, so untouched fields such as message survive a refresh.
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
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WebsiteStudioViewModel @Inject constructor(private val repo: BusinessRepository) : ViewModel() {
    private val _state = MutableStateFlow(WebsiteStudioUiState())
    val state: StateFlow<WebsiteStudioUiState> = _state.asStateFlow()

    /**
     * Only the overview result sets error; a failed page request just leaves pages empty.
     */
    fun refresh(siteId: String, fallbackName: String = "") {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Overview and pages are loaded in parallel
            val webDef = async { repo.getWebsiteOverview(siteId) }
            val pagesDef = async { repo.listSitePages(siteId) }
            val web = webDef.await()
            val pagesRes = pagesDef.await()
            // Uses the response's data object when present, otherwise the whole body; on failure
            // website is null and the fields fall back to fallbackName or empty strings.
            val website = web.getOrNull()?.obj("data") ?: web.getOrNull()
            // Business info may sit at the top level or nested under "site"
            val info = website?.obj("businessInfo") ?: website?.obj("site")?.obj("businessInfo")
            _state.update {
                it.copy(
                    isLoading = false,
                    error = web.exceptionOrNull()?.message,
                    businessName = info?.str("name", fallbackName) ?: fallbackName,
                    description = info?.str("description", "") ?: "",
                    contactPhone = info?.str("contactPhone", "") ?: "",
                    contactEmail = info?.str("contactEmail", "") ?: "",
                    pages = pagesRes.getOrNull()?.arr("pages", "data") ?: emptyList(),
                )
            }
        }
    }

    fun saveBasicInfo(siteId: String, name: String, desc: String, phone: String, email: String) {
        viewModelScope.launch {
            // Clears the old message but not error.
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateWebsiteBasicInfo(siteId, name, desc, phone, email)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold(onSuccess = { "Website basic profile updated" }, onFailure = { e -> "Save failed: ${e.message}" }),
                )
            }
            // Launches a separate coroutine, so isLoading turns on again while the saved values
            // reload; name becomes the fallback if no business info returns.
            refresh(siteId, name)
        }
    }
}
