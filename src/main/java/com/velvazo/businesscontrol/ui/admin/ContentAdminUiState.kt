/*
 * Read-only state holding a loading flag, optional error and message texts, and raw JSON lists of
 * FAQs and categories, both empty by default.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class ContentAdminUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val faqs: List<JsonObject> = emptyList(),
    val categories: List<JsonObject> = emptyList(),
)
