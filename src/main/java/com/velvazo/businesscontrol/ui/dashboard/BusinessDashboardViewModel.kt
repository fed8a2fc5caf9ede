/*
 * Backs a business dashboard screen by exposing a single state flow built from calls to the
 * repository's MCP tools. Construction triggers a refresh that starts six tool calls concurrently
 * and merges every result into one state update. Each action method calls a single tool, clears
 * its result field, then writes a success or failure message. All methods share the one loading
 * flag, so whichever finishes last decides its value.
 */
package com.velvazo.businesscontrol.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.YearMonth
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put

@HiltViewModel
class BusinessDashboardViewModel @Inject constructor(
    private val repo: BusinessRepository,
    private val appPrefs: AppPrefs,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so a coroutine touching one field does not
     * overwrite fields set by another.
     */
    private val _state = MutableStateFlow(DashboardMcpState())
    val state: StateFlow<DashboardMcpState> = _state.asStateFlow()

    init {
        refreshMcp()
    }

    fun refreshMcp() {
        // With a blank key, no tool is called. Loading and error are cleared, and any data already
        // in the state is kept.
        if (appPrefs.settings.value.businessMcpKey.isBlank()) {
            _state.update { it.copy(isLoading = false, mcpError = null) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, mcpError = null) }
            // All six calls start before the first await, so the total wait is roughly that of the
            // slowest call rather than their sum.
            val ovD = async { repo.callMcpTool("business_overview") }
            val saD = async { repo.callMcpTool("today_sales") }
            val stD = async { repo.callMcpTool("low_stock_products", buildJsonObject { put("limit", 15) }) }
            val opD = async { repo.callMcpTool("business_opportunities") }
            val seD = async { repo.callMcpTool("current_season_market") }
            val rpD = async { repo.callMcpTool("list_weekly_reports") }
            val ov = ovD.await()
            val sa = saD.await()
            val st = stD.await()
            val op = opD.await()
            val se = seD.await()
            val rp = rpD.await()

            // Only the overview, sales and stock calls are reported as errors
            val err = listOf(ov, sa, st).firstOrNull { it.isFailure }?.exceptionOrNull()?.message

            // The tools may return their list under either key
            val lowArr = st.getOrNull()?.let { o ->
                o["items"]?.jsonArray ?: o["products"]?.jsonArray ?: JsonArray(emptyList())
            } ?: JsonArray(emptyList())

            // Reports come from the "data" or "reports" key. A failed call, or a result with
            // neither key, gives an empty array.
            val repArr = rp.getOrNull()?.let { o ->
                o["data"]?.jsonArray ?: o["reports"]?.jsonArray ?: JsonArray(emptyList())
            } ?: JsonArray(emptyList())

            // One update writes every field at once, so collectors never see a half-refreshed
            // dashboard. Failed overview, sales, opportunity or season calls become null.
            _state.update {
                it.copy(
                    isLoading = false,
                    mcpError = err,
                    overview = ov.getOrNull(),
                    todaySales = sa.getOrNull(),
                    lowStock = lowArr,
                    opportunities = op.getOrNull(),
                    seasonMarket = se.getOrNull(),
                    weeklyReports = repArr,
                )
            }
        }
    }

    /**
     * A blank focus omits the key, so an empty argument object is sent. A success stores the JSON
     * as text, and a failure stores "Error: " plus the message in the same field.
     */
    fun generateOpportunityPlan(focus: String = "") {
        viewModelScope.launch {
            // The old plan is cleared first, so a stale plan is not shown while the call runs.
            _state.update { it.copy(isLoading = true, generatedPlan = null) }
            val r = repo.callMcpTool(
                "generate_opportunity_plan",
                buildJsonObject { if (focus.isNotBlank()) put("focus", focus) },
            )
            val e = r.exceptionOrNull()
            _state.update {
                it.copy(
                    isLoading = false,
                    generatedPlan = if (e == null) r.getOrThrow().toString() else "Error: ${e.message}",
                )
            }
        }
    }

    fun buildWeeklyReport() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, actionMessage = null) }
            val r = repo.callMcpTool("build_weekly_report")
            val e = r.exceptionOrNull()
            _state.update {
                it.copy(
                    isLoading = false,
                    actionMessage = if (e == null) "Weekly report generated" else "Failed: ${e.message}",
                )
            }
            // The refresh runs after the message is set, so a new report can appear in the reports
            // list. It sets loading to true again.
            refreshMcp()
        }
    }

    fun planContentMonth(goal: String) {
        viewModelScope.launch {
            // This reuses the weeklyReport field, so this message and the weekly report message
            // overwrite each other.
            _state.update { it.copy(isLoading = true, actionMessage = null) }
            // The current month comes from the system clock and default zone, rendered in the
            // year-month form yyyy-MM.
            val month = YearMonth.now().toString()
            val r = repo.callMcpTool(
                "plan_content_month",
                buildJsonObject {
                    put("month", month)
                    put("postsPerWeek", 3)
                    if (goal.isNotBlank()) put("goal", goal)
                },
            )
            val e = r.exceptionOrNull()
            _state.update {
                it.copy(
                    isLoading = false,
                    actionMessage = if (e == null) "Content plan ready for $month" else "Failed: ${e.message}",
                )
            }
        }
    }
}
