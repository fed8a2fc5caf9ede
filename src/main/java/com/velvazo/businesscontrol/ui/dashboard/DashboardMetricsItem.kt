/*
 * Shows a two-by-two grid of dashboard KPI tiles built from a BootstrapMetrics snapshot, with a
 * feature-flag map deciding which tile fills the third slot. The class holds both inputs and
 * offers one composable extension on LazyItemScope, so the grid is drawn from inside a lazy list
 * item. Each row splits its width evenly between its two tiles through weight(1f).
 */
package com.velvazo.businesscontrol.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.data.model.BootstrapMetrics
import com.velvazo.businesscontrol.ui.common.KpiTile
import com.velvazo.businesscontrol.ui.theme.brandAmber
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandIndigo
import com.velvazo.businesscontrol.ui.theme.brandPurple
import com.velvazo.businesscontrol.ui.theme.brandRose

/**
 * Both inputs are fixed when the object is built, so new metrics or new flags need a new instance.
 */
class DashboardMetricsItem(
    private val metrics: BootstrapMetrics,
    private val features: Map<String, Boolean>
) {
    /**
     * Content is an extension on LazyItemScope, so it can only be called inside a lazy list item's
     * content lambda.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // toInt() drops any fraction of the revenue, so a revenue of 1234.99 with 5 orders
                // today shows as ₹1234 (5).
                KpiTile(
                    label = "Today Revenue",
                    value = "₹${metrics.revenueToday.toInt()} (${metrics.ordersToday})",
                    accent = brandEmerald,
                    icon = Icons.Default.CurrencyRupee,
                    modifier = Modifier.weight(1f)
                )
                KpiTile(
                    label = "Pending Orders",
                    value = metrics.pendingOrders.toString(),
                    accent = brandAmber,
                    icon = Icons.Default.ShoppingBag,
                    modifier = Modifier.weight(1f)
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The third tile depends on which business features are enabled
                if (features["workshop"] == true) {
                    // The workshop flag is checked first, so when both workshop and
                    // serviceBookings are true the tile shows job cards. A missing key counts as
                    // false because of the == true comparison.
                    KpiTile(
                        label = "Active Job Cards",
                        value = metrics.activeJobCards.toString(),
                        accent = brandPurple,
                        icon = Icons.Default.Build,
                        modifier = Modifier.weight(1f)
                    )
                } else if (features["serviceBookings"] == true) {
                    KpiTile(
                        label = "Appointments",
                        value = metrics.pendingServiceBookings.toString(),
                        accent = brandPurple,
                        icon = Icons.Default.EventAvailable,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // This tile is the fallback when neither flag is true, which includes an empty
                    // features map.
                    KpiTile(
                        label = "Products",
                        value = metrics.productCount.toString(),
                        accent = brandIndigo,
                        icon = Icons.Default.Inventory2,
                        modifier = Modifier.weight(1f)
                    )
                }
                // The Enquiries tile appears whatever the flags are, so the second row always has
                // two tiles and each one takes half the width.
                KpiTile(
                    label = "Enquiries",
                    value = metrics.enquiryCount.toString(),
                    accent = brandRose,
                    icon = Icons.Default.MailOutline,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
