/*
 * Immutable operations screen state: a loading flag, optional error and message text, and five
 * lists of raw JSON records, each empty by default.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class OperationsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val tasks: List<JsonObject> = emptyList(),
    val staff: List<JsonObject> = emptyList(),
    val reviews: List<JsonObject> = emptyList(),
    val coupons: List<JsonObject> = emptyList(),
    val notifications: List<JsonObject> = emptyList()
)
