/*
 * Builds a two-by-two grid of KPI tiles from the dashboard state, using today's sales and an
 * overview map. Each figure falls back to a placeholder when its map or key is missing. For sales,
 * the older key's value is passed as the default for the newer key, so the newer key wins when
 * both are present. The sales tile combines the amount and the bill count into one string.
 */
package com.velvazo.businesscontrol.ui.intelligence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.PendingActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.KpiTile
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.dashboard.DashboardMcpState
import com.velvazo.businesscontrol.ui.theme.brandAmber
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandIndigo
import com.velvazo.businesscontrol.ui.theme.brandRose

/**
 * Returns a lambda rather than drawing directly, so a lazy list item can host it. state.value is
 * read inside that lambda, so the tiles show the current state each time the item recomposes.
 */
@Composable
internal fun BusinessIntelligenceItemContent(
    state: State<DashboardMcpState>,
): @Composable LazyItemScope.() -> Unit = {
    val today       = state.value.todaySales
    // Older payloads use "totalSales" / "billCount" instead of "netSales" / "bills".
    val netSales    = today?.let { it.str("netSales", it.str("totalSales", "--") ?: "--") } ?: "--"
    val billCount   = today?.let { it.str("bills", it.str("billCount", "0") ?: "0")       } ?: "0"
    val ov          = state.value.overview
    val openLeads   = ov?.str("openLeads", "0")              ?: "0"
    val toReply     = ov?.str("toReply", "0")                ?: "0"
    val approvals   = ov?.str("suggestionsWaitingForOwner","0") ?: "0"

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // With netSales "1200" and billCount "5", the tile shows the currency sign followed by
            // "1200 (5)". When no sales value was found, the bill count is dropped and only "--"
            // is shown.
            KpiTile("Today Net Sales",
                value = if (netSales != "--") "\u20B9$netSales ($billCount)" else "--",
                accent = brandEmerald, icon = Icons.Default.CurrencyRupee, modifier = Modifier.weight(1f))
            // Every tile has weight 1f, so the two tiles in each row split the width left after
            // the 10dp gap equally.
            KpiTile("Open Leads", openLeads, brandIndigo, Icons.Default.Leaderboard, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            KpiTile("Inbox To Reply", toReply, brandAmber, Icons.Default.Inbox, Modifier.weight(1f))
            KpiTile("Pending Approvals", approvals, brandRose, Icons.Default.PendingActions, Modifier.weight(1f))
        }
    }
}
