/*
 * Immutable snapshot of the orders admin screen that OrdersAdminViewModel replaces through copy on
 * each update.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class OrdersUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val onlineOrders: List<JsonObject> = emptyList(),
    val offlineOrders: List<JsonObject> = emptyList(),
)
