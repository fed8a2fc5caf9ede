/*
 * Shows a site's orders in a pull-to-refresh list with online and offline tabs, driven by state
 * collected from OrdersAdminViewModel. Orders load when the screen opens and on each pull, both
 * through vm.refresh(siteId), and error or message banners come from that same state. Cancelling
 * goes through a confirmation dialog kept in local state, which calls vm.updateStatus with
 * "cancelled" only on confirm.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog

import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: OrdersAdminViewModel = hiltViewModel()) {
    // The tab is keyed on initialTab, so a new value from the caller resets the selection; 0 shows
    // the online list and any other value the offline list.
    val state by vm.state.collectAsState(); var tab by remember(initialTab) { mutableIntStateOf(initialTab) }
    // Holds the order waiting for cancel confirmation as id, order number and customer; null keeps
    // the dialog hidden.
    var cancellingOrder by remember { mutableStateOf<Triple<String, String, String>?>(null) }
    // Runs again only when siteId changes, reloading for the new site.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    PullToRefreshBox(isRefreshing = state.isLoading, onRefresh = { vm.refresh(siteId) }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { OrdersAdminActions(vm, siteId, state, onOpenWeb) }
            // The placeholder appears only while loading with both lists empty, so later refreshes
            // keep the existing orders on screen under the pull indicator.
            if (state.isLoading && state.onlineOrders.isEmpty() && state.offlineOrders.isEmpty()) item { LoadingPlaceholder() }
            item { OrdersTabs(state, tab) { tab = it } }
            if (state.error != null) item { ErrorBanner(state) }
            if (state.message != null) item { MessageBanner(state) }
            if (tab == 0) {
                item { OnlineOrdersList(state, vm, siteId) { cancellingOrder = it } }
            } else item { OfflineOrdersList(state) }
        }
    }
    // Both confirm and dismiss clear the pending order, which closes the dialog.
    cancellingOrder?.let { (id, orderNo, customer) ->
        ConfirmDeleteDialog(
            title = "Cancel Order?",
            message = "Cancel order #$orderNo for $customer?",
            confirmLabel = "Cancel Order",
            onConfirm = {
                vm.updateStatus(siteId, id, "cancelled")
                cancellingOrder = null
            },
            onDismiss = { cancellingOrder = null },
        )
    }
}
