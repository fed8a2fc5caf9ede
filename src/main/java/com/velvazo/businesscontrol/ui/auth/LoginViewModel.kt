/*
 * Runs the login screen by checking input, writing endpoint URLs or an MCP key into AppPrefs, and
 * calling the repository to log in and load sites. Loading and error text reach the UI through
 * state, while settings passes the preferences flow through unchanged. signIn does its work in a
 * coroutine in viewModelScope. continueWithMcpKey writes preferences directly without launching a
 * coroutine.
 */
package com.velvazo.businesscontrol.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repo: BusinessRepository,
    private val appPrefs: AppPrefs,
) : ViewModel() {

    /**
     * Only this class changes loading and error; the UI reads the read-only state view.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /** Current app settings from [AppPrefs]. */
    val settings: StateFlow<AppSettings> = appPrefs.settings

    fun signIn(email: String, password: String, apiUrl: String, webUrl: String) {
        // isBlank also rejects whitespace-only input; isLoading stays unchanged and no coroutine
        // starts.
        if (email.isBlank() || password.isBlank()) {
            _state.update { it.copy(error = "Enter your Business Owner email and password") }
            return
        }

        viewModelScope.launch {
            // Clearing the error here keeps a retry from showing the old message while loading.
            _state.update { it.copy(isLoading = true, error = null) }
            // Apply the entered endpoint URLs (blank keeps the current ones) before logging in.
            appPrefs.update {
                // Example: apiUrl "  " trims to empty, so ifBlank keeps the stored apiBaseUrl;
                // webUrl is handled the same way.
                it.copy(
                    apiBaseUrl = apiUrl.trim().ifBlank { it.apiBaseUrl },
                    webAppBaseUrl = webUrl.trim().ifBlank { it.webAppBaseUrl },
                )
            }
            val result = repo.loginAndLoadSites(email, password)
            // On failure the error is the exception message, which may be null, so that failure
            // shows no error text.
            _state.update {
                it.copy(
                    isLoading = false,
                    error = if (result.isSuccess) null else result.exceptionOrNull()?.message,
                )
            }
        }
    }

    /**
     * Skip the email/password form and sign in with a Business MCP Key
     * (`ghs_live_...`) directly, optionally overriding the API base URL.
     */
    fun continueWithMcpKey(mcpKey: String, apiUrl: String) {
        // The trimmed key is both checked and stored, so surrounding spaces never reach
        // preferences.
        val key = mcpKey.trim()
        if (key.isBlank()) {
            _state.update { it.copy(error = "Enter your Business MCP Key (ghs_live_...)") }
            return
        }
        // One update stores the key, the optional API URL and signedIn together; webAppBaseUrl is
        // untouched and the repository is not called.
        appPrefs.update {
            it.copy(
                businessMcpKey = key,
                apiBaseUrl = apiUrl.trim().ifBlank { it.apiBaseUrl },
                mcpOnlyMode = true,
            )
        }
    }

}
