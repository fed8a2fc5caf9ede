/*
 * Immutable snapshot of the website studio UI: loading flag, error and status texts, editable
 * business fields and page list.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class WebsiteStudioUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val businessName: String = "",
    val description: String = "",
    val contactPhone: String = "",
    val contactEmail: String = "",
    val pages: List<JsonObject> = emptyList(),
)
