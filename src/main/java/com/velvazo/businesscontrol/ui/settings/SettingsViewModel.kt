/*
 * Exposes the stored app settings and a screen-state flow to the settings screen, and turns its
 * actions into preference writes and repository calls. Saving and connection testing both write
 * the edited values into AppPrefs first, so the repository call that follows reads the URL and key
 * just entered. The two MCP actions run in viewModelScope. Each sets isTesting before calling the
 * repository and clears it in both the success and failure branches, with the status text
 * reporting the outcome.
 */
package com.velvazo.businesscontrol.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.prefs.AppThemeMode
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val appPrefs: AppPrefs,
    private val repo: BusinessRepository
) : ViewModel() {

    val settings: StateFlow<AppSettings> = appPrefs.settings

    private val _ui = MutableStateFlow(SettingsUiState())
    val ui: StateFlow<SettingsUiState> = _ui.asStateFlow()

    fun saveSettings(
        apiUrl: String,
        webUrl: String,
        mcpKey: String,
        geminiKey: String,
        themeMode: AppThemeMode
    ) {
        appPrefs.update {
            it.copy(
                apiBaseUrl = apiUrl.trim().ifBlank { it.apiBaseUrl },
                webAppBaseUrl = webUrl.trim().ifBlank { it.webAppBaseUrl },
                businessMcpKey = mcpKey.trim(),
                geminiApiKey = geminiKey.trim(),
                themeMode = themeMode
            )
        }
        _ui.update { it.copy(statusMessage = "Settings saved") }
    }

    fun testMcpConnection(apiUrl: String, mcpKey: String) {
        // Apply current edits before testing so the connection test uses latest values.
        appPrefs.update {
            // Only the API URL and MCP key are written here. The web URL, Gemini key and theme
            // keep their stored values until saveSettings runs.
            it.copy(
                apiBaseUrl = apiUrl.trim().ifBlank { it.apiBaseUrl },
                businessMcpKey = mcpKey.trim()
            )
        }
        viewModelScope.launch {
            _ui.update { it.copy(isTesting = true) }
            // On success the tool list is replaced, and on failure it is emptied, so tools from an
            // earlier success are not shown after a failed test.
            repo.discoverMcpTools().fold(
                onSuccess = { tools ->
                    _ui.update {
                        it.copy(
                            isTesting = false,
                            statusMessage = "Connected to Business MCP (${tools.size} tools available)",
                            discoveredToolNames = tools.map { tool -> tool.name }
                        )
                    }
                },
                onFailure = { err ->
                    _ui.update {
                        it.copy(
                            isTesting = false,
                            statusMessage = "Connection failed: ${err.message}",
                            discoveredToolNames = emptyList()
                        )
                    }
                }
            )
        }
    }

    /**
     * Creates and binds an MCP key for the active site, then refreshes the
     * list of discovered MCP tools.
     */
    fun autoConnectMcpKey() {
        // The site id is read once from the current settings snapshot, before the coroutine
        // starts.
        val siteId = appPrefs.settings.value.activeSiteId
        viewModelScope.launch {
            _ui.update { it.copy(isTesting = true) }
            repo.createAndBindMcpKey(siteId, "GetHub Mobile App").fold(
                onSuccess = { key ->
                    val tools = repo.discoverMcpTools().getOrNull().orEmpty()
                    _ui.update {
                        it.copy(
                            isTesting = false,
                            statusMessage = "Auto-connected MCP key (${key.take(16)}…) • ${tools.size} tools",
                            discoveredToolNames = tools.map { tool -> tool.name }
                        )
                    }
                },
                onFailure = { e ->
                    _ui.update {
                        // Unlike a failed connection test, this failure keeps the previously
                        // discovered tool names.
                        it.copy(isTesting = false, statusMessage = "Auto-connect failed: ${e.message}")
                    }
                }
            )
        }
    }

    fun signOut() {
        // Only the stored session is cleared; the screen state is left unchanged.
        appPrefs.clearSession()
    }
}
