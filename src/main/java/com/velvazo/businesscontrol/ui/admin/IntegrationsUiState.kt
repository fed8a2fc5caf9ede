/*
 * Immutable integrations screen state, holding keys and webhooks as raw JSON objects, each list
 * empty by default.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class IntegrationsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val keys: List<JsonObject> = emptyList(),
    val webhooks: List<JsonObject> = emptyList()
)
