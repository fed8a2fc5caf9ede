/*
 * The home screen of a site: the bootstrap's key figures as KPI tiles (DashboardMetricsItem) and
 * the MCP business overview. Refresh reloads both; without an MCP key it points to Settings.
 */
package com.velvazo.businesscontrol.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.ui.common.BrandLoader
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.intelligence.BusinessIntelligenceItemContent
import com.velvazo.businesscontrol.ui.theme.brandRose

/**
 * The bootstrap and its loading flag come from the caller, while the MCP overview and insights
 * come from viewModel. The header and refresh button bring the two sources together.
 */
@Composable
fun BusinessDashboardScreen(
    bootstrap: SiteBootstrap?,
    isLoading: Boolean,
    viewModel: BusinessDashboardViewModel,
    onRefresh: () -> Unit,
    onVoiceClick: () -> Unit,
    onOpenIntelligence: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val state = viewModel.state.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            // The spinner shows while either source is loading. The subtitle joins the primary
            // metric; for example, label "Revenue" and value "1200" give "Revenue: 1200". It is
            // empty when there is no primary metric.
            GradientSectionHeader(
                title = bootstrap?.site?.name ?: "Dashboard",
                subtitle = bootstrap?.metrics?.primaryMetric?.let { "${it.label}: ${it.value}" }.orEmpty(),
                loading = isLoading || state.value.isLoading,
            ) {
                IconButton(onClick = onVoiceClick) { Icon(Icons.Default.Mic, contentDescription = "Voice command") }
                // One tap refreshes the caller's bootstrap and the MCP data.
                IconButton(onClick = { onRefresh(); viewModel.refreshMcp() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh dashboard") }
            }
        }
        // With no bootstrap, this shows a loader while loading and otherwise a hint.
        if (bootstrap == null) {
            item { if (isLoading) BrandLoader("Loading dashboard...") else Text("No business data yet. Pull refresh or pick a business in the menu.") }
        } else {
            item { with(DashboardMetricsItem(bootstrap.metrics, bootstrap.features)) { Content() } }
        }
        item {
            SectionCard("Business Overview (MCP)") {
                val mcpError = state.value.mcpError
                // An MCP error wins over everything. Next, a missing overview shows the Settings
                // prompt. Otherwise the summary is shown, and trimming quotes turns a JSON string
                // such as "Sales up", printed with its quotes, into Sales up.
                when {
                    mcpError != null -> Text(mcpError, color = brandRose, style = MaterialTheme.typography.bodySmall)
                    state.value.overview == null -> OutlinedButton(onClick = onOpenSettings) { Text("Set your Business MCP key in Settings") }
                    else -> Text(state.value.overview?.get("summary")?.toString()?.trim('"') ?: "", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The same insight block that the insights screen shows, fed from the same state.
        item { BusinessIntelligenceItemContent(state)(this) }
        item {
            Row { OutlinedButton(onClick = onOpenIntelligence) { Text("Open Business Insights") } }
        }
    }
}
