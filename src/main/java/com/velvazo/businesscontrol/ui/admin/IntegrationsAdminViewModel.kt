/*
 * Manages one site's API keys and webhooks on an admin screen through BusinessRepository, holding
 * everything in a single state flow. Each action launches a coroutine in viewModelScope, makes one
 * repository call, writes a notice and clears loading, then calls refresh. refresh reloads keys
 * and webhooks from the payload's "keys" and "webhooks" arrays, or stores the failure message as
 * error.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class IntegrationsAdminViewModel @Inject constructor(
    private val repo: BusinessRepository
) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only state view.
     */
    private val _state = MutableStateFlow(IntegrationsUiState())
    val state: StateFlow<IntegrationsUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            // The old error is cleared first, so a failure message does not outlive a later
            // successful reload.
            _state.update { it.copy(isLoading = true, error = null) }
            repo.getIntegrations(siteId)
                .onSuccess { payload ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            keys = payload.arr("keys"),
                            webhooks = payload.arr("webhooks")
                        )
                    }
                }
                .onFailure { e -> _state.update { it.copy(isLoading = false, error = e.message) } }
        }
    }

    /**
     * One-shot setup: generates a key labeled for the mobile app and binds it
     * as the Business MCP key in a single repository call.
     */
    fun generateAndConnectMcpKey(siteId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            // On success the result carries a record id; the notice shows only its first 16
            // characters.
            val result = repo.createAndBindMcpKey(siteId, "GetHub Mobile App")
            _state.update {
                it.copy(
                    isLoading = false,
                    message = result.fold(
                        onSuccess = { recordId -> "Generated & connected Business MCP Key (${recordId.take(16)}…)" },
                        onFailure = { e -> "Failed: ${e.message}" }
                    )
                )
            }
            // refresh launches its own coroutine and is not awaited, so it runs after this notice
            // is set.
            refresh(siteId)
        }
    }

    fun revokeKey(siteId: String, keyId: String, name: String) {
        viewModelScope.launch {
            // Unlike refresh, this action does not set loading to true first. On failure the
            // notice is the exception message alone, which may be null.
            repo.revokeApiKey(siteId, keyId)
                .onSuccess { _state.update { it.copy(isLoading = false, message = "Revoked API key '$name'") } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, message = e.message) } }
            // The list is reloaded whether or not the revoke succeeded.
            refresh(siteId)
        }
    }
    fun createWebhook(siteId: String, url: String, eventsRaw: String) {
        // Splits on commas, trims and drops blanks. For example, " order.created, ,refund " gives
        // ["order.created", "refund"], and an empty or all-comma input gives ["*"].
        val events = eventsRaw.split(",").map { it.trim() }.filter { it.isNotBlank() }.ifEmpty { listOf("*") }
        viewModelScope.launch {
            repo.createWebhook(siteId, url, events)
                .onSuccess { _state.update { it.copy(isLoading = false, message = "Webhook added") } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, message = "Failed: ${e.message}") } }
            refresh(siteId)
        }
    }

    fun updateWebhook(siteId: String, webhookId: String, url: String, eventsRaw: String, active: Boolean) {
        // Uses the same comma parsing and "*" fallback as createWebhook.
        val events = eventsRaw.split(",").map { it.trim() }.filter { it.isNotBlank() }.ifEmpty { listOf("*") }
        viewModelScope.launch {
            repo.updateWebhook(siteId, webhookId, url, events, active)
                .onSuccess { _state.update { it.copy(isLoading = false, message = "Webhook updated") } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, message = "Failed: ${e.message}") } }
            refresh(siteId)
        }
    }

    fun deleteWebhook(siteId: String, webhookId: String, url: String) {
        viewModelScope.launch {
            repo.deleteWebhook(siteId, webhookId)
                .onSuccess { _state.update { it.copy(isLoading = false, message = "Deleted webhook ($url)") } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, message = e.message) } }
            // The list is reloaded after the delete attempt, whether or not it succeeded.
            refresh(siteId)
        }
    }
}
