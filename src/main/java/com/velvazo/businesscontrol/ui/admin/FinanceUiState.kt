/*
 * Immutable finance screen state with summary totals and raw JSON entry rows.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

/**
 * Totals are held as text, each defaulting to "0".
 */
data class FinanceUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val totalIncome: String = "0",
    val totalExpense: String = "0",
    val netProfit: String = "0",
    val entries: List<JsonObject> = emptyList()
)
