/*
 * Adds one lazy-list item that shows the dashboard's low-stock entries as a card of rows, each
 * with a product name and its stock against its reorder level. Every read goes through
 * `state.value`, so the card follows the latest `DashboardMcpState`. Each entry is a JSON element
 * that is read as an object, with fallback keys for its fields.
 */
package com.velvazo.businesscontrol.ui.intelligence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.dashboard.DashboardMcpState
import com.velvazo.businesscontrol.ui.theme.BrandAmber
import com.velvazo.businesscontrol.ui.theme.BrandRose

import kotlinx.serialization.json.jsonObject

/** Card listing up to eight low stock products, with a divider between rows. */
internal fun androidx.compose.foundation.lazy.LazyListScope.lowStockAlerts(
    state: State<DashboardMcpState>
) {
    item {
        // The header badge counts the whole list, even when only the first eight rows are drawn.
        SectionCard("Low Stock Alerts", "${state.value.lowStock.size}") {
            if (state.value.lowStock.isEmpty()) {
                Text("No low stock items reported.", style = MaterialTheme.typography.bodySmall)
            } else {
                state.value.lowStock.take(8).forEachIndexed { idx, el ->
                    val obj = el.jsonObject
                    // The inner lookup is passed as the default: "name" is tried first, then
                    // "productName", then the literal "Product".
                    val name = obj.str("name", obj.str("productName", "Product"))
                    val stock = obj.str("stock", obj.str("quantity", "0"))
                    val reorder = obj.str("reorderLevel", "-")
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp, horizontal = 0.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Inventory2, null, tint = BrandAmber)
                            Spacer(Modifier.width(8.dp))
                            Text(name, fontWeight = FontWeight.Medium)
                        }
                        // The comparison is on the text, so only exactly "0" turns rose; "0.0"
                        // stays amber.
                        Text("Stock: $stock (min $reorder)", color = if (stock == "0") BrandRose else BrandAmber, style = MaterialTheme.typography.labelMedium)
                    }
                    // Draws a divider after every shown row but the last: with 12 entries, rows
                    // 0–6 get one and row 7 does not.
                    if (idx < minOf(state.value.lowStock.size, 8) - 1) HorizontalDivider()
                }
            }
        }
    }
}
