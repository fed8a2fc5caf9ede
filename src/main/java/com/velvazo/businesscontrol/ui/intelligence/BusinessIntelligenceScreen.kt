/*
 * Business insights from the MCP tools: the day's figures, low-stock alerts, opportunities with a
 * generated plan, the season's market, the weekly reports and a month's content plan for a goal.
 */
package com.velvazo.businesscontrol.ui.intelligence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardViewModel
import com.velvazo.businesscontrol.ui.theme.brandRose
import kotlinx.serialization.json.JsonObject

/**
 * Uses the dashboard's view model, so data loaded there is already present here. The goal text is
 * local and is lost when the screen leaves composition.
 */
@Composable
fun BusinessIntelligenceScreen(vm: BusinessDashboardViewModel, onVoiceClick: () -> Unit, onOpenSettings: () -> Unit) {
    val state = vm.state.collectAsState()
    val s = state.value
    val goal = remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            GradientSectionHeader(title = "Business Insights", subtitle = "From your Business MCP tools", loading = s.isLoading) {
                IconButton(onClick = onVoiceClick) { Icon(Icons.Default.Mic, contentDescription = "Voice command") }
                IconButton(onClick = { vm.refreshMcp() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh insights") }
            }
        }
        // The MCP error gets its own row at the top.
        s.mcpError?.let { item { Text(it, color = brandRose, style = MaterialTheme.typography.bodySmall) } }
        // The Settings prompt appears only with no overview, no error and no load running, so it
        // does not flash up during a refresh.
        if (s.overview == null && s.mcpError == null && !s.isLoading) {
            item { OutlinedButton(onClick = onOpenSettings) { Text("Set your Business MCP key in Settings") } }
        }
        // Result text of the last action, such as plan or report generation.
        s.actionMessage?.let { item { Text(it, style = MaterialTheme.typography.bodySmall) } }
        item { BusinessIntelligenceItemContent(state)(this) }
        // Called in list scope, so it adds its own rows rather than a single item.
        lowStockAlerts(state)
        item {
            SectionCard("Opportunities") {
                Text(summaryOf(s.opportunities), style = MaterialTheme.typography.bodySmall)
                s.generatedPlan?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Once a generated plan exists, it shows above the button.
                OutlinedButton(onClick = { vm.generateOpportunityPlan() }) { Text("Generate plan") }
            }
        }
        item {
            SectionCard("Content Plan") {
                OutlinedTextField(goal.value, { goal.value = it }, label = { Text("Goal") }, singleLine = true)
                // Sends the goal exactly as typed, including empty text.
                OutlinedButton(onClick = { vm.planContentMonth(goal.value) }) { Text("Plan content month") }
            }
        }
        item { SectionCard("Season & Market") { Text(summaryOf(s.seasonMarket), style = MaterialTheme.typography.bodySmall) } }
        item {
            // The count covers every entry, but only object entries are drawn. For example, three
            // entries with one non-object show "3" over two lines.
            SectionCard("Weekly Reports", s.weeklyReports.size.toString()) {
                // "week" falls back to "title". For example, {"title":"W12","summary":"ok"} shows
                // "W12: ok".
                s.weeklyReports.filterIsInstance<JsonObject>().forEach { r ->
                    Text("${r.str("week", r.str("title"))}: ${r.str("summary")}", style = MaterialTheme.typography.bodySmall)
                }
                OutlinedButton(onClick = { vm.buildWeeklyReport() }) { Text("Build weekly report") }
            }
        }
    }
}

/**
 * Returns the "summary" value when present and otherwise the whole JSON text, such as {"a":1}. A
 * null object shows "--".
 */
private fun summaryOf(o: JsonObject?): String = o?.str("summary", o.toString()) ?: "--"
