/*
 * Holds an immutable dashboard snapshot: a loading flag, messages, raw JSON sections and plan
 * text.
 */
package com.velvazo.businesscontrol.ui.dashboard

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

data class DashboardMcpState(
    val isLoading: Boolean = false,
    val mcpError: String? = null,
    val overview: JsonObject? = null,
    val todaySales: JsonObject? = null,
    val lowStock: JsonArray = JsonArray(emptyList()),
    val opportunities: JsonObject? = null,
    val seasonMarket: JsonObject? = null,
    val weeklyReports: JsonArray = JsonArray(emptyList()),
    val generatedPlan: String? = null,
    val actionMessage: String? = null
)
