/*
 * The parts of OrdersAdminScreen: its header with refresh and "open on web", the online/offline
 * tab row, banners, and the two order lists. Online orders move through their statuses with one
 * tap; cancelling goes through the screen's confirmation dialog.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose
import kotlinx.serialization.json.JsonObject

/** The next status an order can move to, or null once it is delivered or cancelled. */
internal fun nextOrderStatus(status: String): String? = when (status.lowercase()) {
    "pending" -> "confirmed"
    "confirmed" -> "shipped"
    "shipped" -> "delivered"
    else -> null
}

/**
 * The header's Refresh button calls the view model directly with this siteId, and Open on web only
 * forwards to onOpenWeb.
 */
@Composable
internal fun OrdersAdminActions(vm: OrdersAdminViewModel, siteId: String, state: OrdersUiState, onOpenWeb: () -> Unit) {
    GradientSectionHeader(title = "Orders", subtitle = "Online and offline orders", loading = state.isLoading) {
        OutlinedButton(onClick = { vm.refresh(siteId) }) { Text("Refresh") }
        OutlinedButton(onClick = onOpenWeb, modifier = Modifier.padding(start = 6.dp)) { Text("Open on web") }
    }
}

@Composable
internal fun LoadingPlaceholder() {
    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator()
        Text("Loading...")
    }
}

@Composable
internal fun OrdersTabs(state: OrdersUiState, tab: Int, onTab: (Int) -> Unit) {
    // Tab 0 is Online and any other index highlights Offline, because that tab's selected test is
    // tab != 0.
    TabRow(selectedTabIndex = tab) {
        Tab(selected = tab == 0, onClick = { onTab(0) }, text = { Text("Online (${state.onlineOrders.size})") })
        Tab(selected = tab != 0, onClick = { onTab(1) }, text = { Text("Offline (${state.offlineOrders.size})") })
    }
}

@Composable
internal fun ErrorBanner(state: OrdersUiState) {
    // A null error renders as empty text, so the caller decides whether the banner is shown at
    // all. MessageBanner below works the same way.
    Text(state.error.orEmpty(), color = brandRose, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun MessageBanner(state: OrdersUiState) {
    Text(state.message.orEmpty(), color = brandEmerald, style = MaterialTheme.typography.bodySmall)
}

/**
 * The name comes from the nested object obj returns for "customer"/"customerInfo". When that name
 * is blank or absent, it falls back to "customerName" and then "Customer".
 */
private fun customerOf(o: JsonObject): String =
    o.obj("customer", "customerInfo")?.str("name").orEmpty().ifBlank { o.str("customerName", "Customer") }

/**
 * Each card's actions either advance the status through the view model or hand the order to
 * onCancel. Cancelling is never done here directly.
 */
@Composable
internal fun OnlineOrdersList(state: OrdersUiState, vm: OrdersAdminViewModel, siteId: String, onCancel: (Triple<String, String, String>) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.onlineOrders.isEmpty()) Text("No online orders.", style = MaterialTheme.typography.bodySmall)
        state.onlineOrders.forEach { o ->
            val id = o.str("_id", o.str("id"))
            // Without an orderNumber, the last six characters of the id are shown; "abc1234567"
            // gives "234567", and a shorter id is shown whole.
            val orderNo = o.str("orderNumber", id.takeLast(6))
            val status = o.str("status", "pending")
            // The total is read from "total", then "totalAmount", then "0".
            OrderCard(orderNo, customerOf(o), o.str("total", o.str("totalAmount", "0")), status) {
                // nextOrderStatus lowercases the status before matching, so "Pending" also gets a
                // "Mark confirmed" chip. Delivered and cancelled orders get none.
                nextOrderStatus(status)?.let { next -> AssistChip(onClick = { vm.updateStatus(siteId, id, next) }, label = { Text("Mark $next") }) }
                // The Cancel chip appears for every status except exactly "delivered" and
                // "cancelled". It passes the id, order number and customer name for the
                // confirmation text.
                if (status !in listOf("delivered", "cancelled")) {
                    AssistChip(onClick = { onCancel(Triple(id, orderNo, customerOf(o))) }, label = { Text("Cancel") })
                }
            }
        }
    }
}

@Composable
internal fun OfflineOrdersList(state: OrdersUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.offlineOrders.isEmpty()) Text("No offline orders.", style = MaterialTheme.typography.bodySmall)
        state.offlineOrders.forEach { o ->
            OrderCard(o.str("billNumber", o.str("orderNumber")), customerOf(o), o.str("total", o.str("totalAmount", "0")), o.str("status", "paid")) {}
        }
    }
}

/**
 * The actions slot is laid out in a row under the two text lines. An empty slot leaves that row
 * blank.
 */
@Composable
private fun OrderCard(orderNo: String, customer: String, total: String, status: String, actions: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("#$orderNo • $customer", fontWeight = FontWeight.SemiBold)
            Text("₹$total • $status", color = brandEmerald, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { actions() }
        }
    }
}
