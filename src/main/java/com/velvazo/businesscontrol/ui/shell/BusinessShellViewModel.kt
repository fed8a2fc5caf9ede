/*
 * Runs the business shell screen. On creation it loads the account's businesses from the
 * repository, picks an active one and fetches that site's bootstrap data into one UI state flow.
 * AppPrefs supplies the settings and also stores the chosen site, the cached profile and the KPI
 * text shown by the widget. Initial loading and site switching both end in loadBootstrapInternal,
 * which clears isLoading whether it succeeds or fails. signOut wipes web storage and the saved
 * session.
 */
package com.velvazo.businesscontrol.ui.shell

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.widget.BusinessKpiWidgetProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BusinessShellViewModel @Inject constructor(
    private val repo: BusinessRepository,
    private val appPrefs: AppPrefs,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Only this class writes the state; the UI observes the read-only state view below.
     */
    private val _state = MutableStateFlow(BusinessShellUiState())
    val state: StateFlow<BusinessShellUiState> = _state.asStateFlow()
    val settings: StateFlow<AppSettings> = appPrefs.settings

    init {
        loadSitesAndBootstrap()
    }

    fun loadSitesAndBootstrap() {
        // Settings are read once here, so the token and cached user JSON checked below come from
        // this snapshot.
        val current = appPrefs.settings.value
        // Without a session token in MCP-only mode, only the fixed MCP sections are shown.
        if (current.mcpOnlyMode && current.authToken.isBlank()) {
            _state.update {
                it.copy(
                    isLoading = false,
                    error = null,
                    sidebarSections = listOf(
                        SidebarSection("dashboard", "Dashboard", "📊", "/dashboard/business-owner"),
                        SidebarSection("ai-growth", "Business Intelligence (MCP)", "📈", "/dashboard/business-owner/ai-growth"),
                        SidebarSection("ai-automations", "Approvals & Leads", "🤖", "/dashboard/business-owner/ai-automations"),
                    ),
                )
            }
            return
        }
        // Outside MCP-only mode, a missing token makes this return without changing state or
        // starting a load.
        if (current.authToken.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // The profile is fetched only when no user JSON is cached. A failed fetch is ignored
            // and site loading goes on. Blank name or email fields keep the values already saved.
            if (current.userJson.isBlank()) {
                repo.getProfile().onSuccess { profile ->
                    if (profile.rawJson.isNotBlank()) {
                        appPrefs.update { s ->
                            s.copy(
                                userJson = profile.rawJson,
                                userName = profile.name.ifBlank { s.userName },
                                userEmail = profile.email.ifBlank { s.userEmail },
                            )
                        }
                    }
                }
            }
            // The active site is the saved id if it is still in the list, otherwise the first
            // site. For example, saved "b" with sites [a, c] picks "a". An empty list yields a
            // blank id and the error branch.
            repo.getUserSites().fold(
                onSuccess = { sites ->
                    val saved = appPrefs.settings.value.activeSiteId
                    val activeId = sites.find { it.id == saved }?.id
                        ?: sites.firstOrNull()?.id.orEmpty()
                    if (activeId.isBlank()) {
                        _state.update {
                            it.copy(
                                isLoading = false,
                                error = "No businesses found on this account.",
                                sites = sites,
                            )
                        }
                        // Exits the coroutine so no bootstrap is requested when there is no
                        // business.
                        return@launch
                    }
                    if (activeId != saved) {
                        // Prefs are written only when the chosen id differs from the stored one.
                        appPrefs.update { it.copy(activeSiteId = activeId) }
                    }
                    loadBootstrapInternal(sites, activeId)
                },
                onFailure = { e ->
                    _state.update {
                        it.copy(isLoading = false, error = e.message ?: "Failed to load businesses")
                    }
                },
            )
        }
    }

    /**
     * Blank ids and the already active id are ignored. The new id is saved to prefs before
     * loading, so it stays chosen even if the bootstrap fails.
     */
    fun selectSite(siteId: String) {
        if (siteId.isBlank() || siteId == _state.value.activeSiteId) return
        appPrefs.update { it.copy(activeSiteId = siteId) }
        viewModelScope.launch {
            _state.update {
                it.copy(
                    isLoading = true,
                    error = null,
                    selectedSectionId = "dashboard",
                    selectedPath = "/dashboard/business-owner",
                )
            }
            // Reuses the site list already in state. The sidebar fallback in loadBootstrapInternal
            // searches only this list.
            val sites = _state.value.sites
            loadBootstrapInternal(sites, siteId)
        }
    }

    /**
     * pendingWebPath is the path the web layer should open next; it is stored as given.
     */
    fun selectSection(sectionId: String, path: String) {
        _state.update {
            it.copy(selectedSectionId = sectionId, selectedPath = path)
        }
    }

    fun signOut() {
        // Clear web session data; failures here must not block sign-out.
        runCatching {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            WebStorage.getInstance().deleteAllData()
        }
        appPrefs.clearSession()
        // Resetting to the default state drops the sites, bootstrap and sidebar held in memory.
        _state.value = BusinessShellUiState()
    }

    /**
     * On success, sidebar sections come from the bootstrap and fall back to the site summary's
     * sections when that list is empty. Widget KPI text is saved and the widget notified before UI
     * state changes. toInt truncates, so revenueToday 1234.9 with 5 orders gives "Today: ₹1234
     * (5)".
     */
    private suspend fun loadBootstrapInternal(sites: List<SiteSummary>, siteId: String) {
        repo.getSiteBootstrap(siteId).fold(
            onSuccess = { boot ->
                val sections = boot.site.sidebarSections.ifEmpty {
                    sites.find { it.id == siteId }?.sidebarSections.orEmpty()
                }
                appPrefs.saveWidgetKpis(
                    title = boot.site.name,
                    subtitle = "${boot.site.businessType.uppercase()} • ${boot.site.subdomain}",
                    primary = "${boot.metrics.primaryMetric.label}: ${boot.metrics.primaryMetric.value}",
                    secondary = "Today: ₹${boot.metrics.revenueToday.toInt()} (${boot.metrics.ordersToday})",
                )
                BusinessKpiWidgetProvider.notifyUpdate(context)
                _state.update {
                    it.copy(
                        isLoading = false,
                        sites = sites,
                        activeSiteId = siteId,
                        bootstrap = boot,
                        sidebarSections = sections,
                        error = null,
                    )
                }
            },
            onFailure = { e ->
                _state.update {
                    // The failure path does not set bootstrap, so the previous bootstrap stays in
                    // state while the active id and sidebar switch to the requested site.
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load business bootstrap",
                        sites = sites,
                        activeSiteId = siteId,
                        sidebarSections = sites.find { s -> s.id == siteId }?.sidebarSections.orEmpty(),
                    )
                }
            },
        )
    }
}
