/*
 * Rental bookings (tab 0) and service bookings (tab 1) of a site, each with its status and the
 * statuses it can be moved to.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.str

/**
 * The chips offered for a booking are this list minus its current status. A status outside the
 * list, such as "refunded", matches nothing and so gets all four chips.
 */
private val bookingStatuses = listOf("pending", "confirmed", "completed", "cancelled")

@Composable
fun BookingsAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: BookingsAdminViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // The selected tab lives only in this composable. It is reset whenever a different initialTab
    // is passed, because remember is keyed on it.
    var tab by remember(initialTab) { mutableIntStateOf(initialTab) }
    // The effect is keyed on siteId, so it loads on first composition and again whenever the site
    // changes, not on every recomposition.
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    AdminScreenFrame(
        "Bookings", state.isLoading, state.error, state.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("Bookings (${state.rentalBookings.size})", "Service Bookings (${state.serviceBookings.size})"),
        tab = tab, onTab = { tab = it },
    ) {
        // Any tab other than 0 shows service bookings.
        val list = if (tab == 0) state.rentalBookings else state.serviceBookings
        if (list.isEmpty()) item { Text("No bookings yet.", style = MaterialTheme.typography.bodySmall) }
        items(list) { b ->
            val id = b.str("_id", b.str("id"))
            // A booking with no status reads as "pending", so its chips offer confirmed, completed
            // and cancelled.
            val status = b.str("status", "pending")
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(b.str("customerName", b.str("name", "Customer")), fontWeight = FontWeight.SemiBold)
                    Text("${b.str("serviceName", b.str("itemName"))} • ${b.str("date")} • $status", style = MaterialTheme.typography.bodySmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The click reads tab at the moment of the tap to choose between the
                        // rental and service update calls. Both get the same id and next status.
                        bookingStatuses.filter { it != status }.forEach { next ->
                            AssistChip(onClick = {
                                if (tab == 0) vm.updateRentalStatus(siteId, id, next) else vm.updateServiceStatus(siteId, id, next)
                            }, label = { Text(next) })
                        }
                    }
                }
            }
        }
    }
}
