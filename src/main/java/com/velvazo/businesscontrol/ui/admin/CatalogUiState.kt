/*
 * Read-only state holding a loading flag, optional error and message texts, and raw JSON lists of
 * products, services and categories, each list empty by default.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class CatalogUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val products: List<JsonObject> = emptyList(),
    val services: List<JsonObject> = emptyList(),
    val categories: List<JsonObject> = emptyList(),
)
