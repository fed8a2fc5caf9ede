/*
 * Renders the filtered catalog products as Compose rows, turning each JSON object into a name, a
 * category/SKU/status line and a price/stock line. The caller owns the three MutableState holders:
 * the edit button stores the product and raises the add-dialog flag, and the delete button stores
 * a flag, id and name triple for the caller to act on. Category names come from the product's
 * embedded category or from the categories in the UI state.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandAmber
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandIndigo
import com.velvazo.businesscontrol.ui.theme.brandRose
import kotlinx.serialization.json.JsonObject

@Composable
internal fun ColumnScope.CatalogProductList(
    filtered: List<JsonObject>,
    state: State<CatalogUiState>,
    editingProduct: MutableState<JsonObject?>,
    showAddDialog: MutableState<Boolean>,
    deletingTarget: MutableState<Triple<Boolean, String?, String?>?>
) {
    // An empty list shows only this message, with no rows or dividers.
    if (filtered.isEmpty()) {
        Text("No products found.", style = MaterialTheme.typography.bodySmall)
    } else {
        filtered.forEachIndexed { idx, p ->
            val id = p.str("_id", p.str("id"))
            val name = p.str("name", "Product")
            // Price is read from price, then sellingPrice, with "0" passed as the last fallback.
            val price = p.str("price", p.str("sellingPrice", "0"))
            val inv = p.obj("inventory")
            // Inventory quantity wins when present, otherwise the product's own stock fields
            val stock =
                inv?.str("quantity", "")?.takeIf { it.isNotBlank() }
                    ?: p.str("stock", p.str("quantity", "-"))
            // A non-numeric stock such as "-" gives null here, which sends the colour choice below
            // to its default branch.
            val stockNum = stock.toIntOrNull()
            val status = p.str("status", "active")
            val sku = p.str("sku", "")
            var categoryName = ""
            // The category id comes from the embedded object's _id when that is non-blank, or else
            // from category read as a plain string.
            val catId = p.obj("category")?.str("_id", "")?.takeIf { it.isNotBlank() }
                ?: p.str("category", "")
            // Embedded category name first, then look the id up in the loaded categories
            p.obj("category")?.str("name", "")?.takeIf { it.isNotBlank() }?.let { categoryName = it }
                ?: state.value.categories.firstOrNull {
                    // This lookup runs only when no embedded name was found, because the let above
                    // assigns and yields a non-null Unit, so the elvis is skipped once a name is
                    // set.
                    it.str("_id", it.str("id")) == catId
                }?.str("name", "")?.let { categoryName = it }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(name, fontWeight = FontWeight.SemiBold)
                    // Null parts are dropped, so separators sit only between parts that exist;
                    // category Tools, a blank SKU and status active give "Tools • active".
                    val line2 = listOfNotNull(
                        if (categoryName.isNotBlank()) categoryName else null,
                        if (sku.isNotBlank()) sku else null,
                        status
                    ).joinToString(" \u2022 ")
                    if (line2.isNotBlank()) {
                        Text(line2, color = brandIndigo, style = MaterialTheme.typography.labelSmall)
                    }
                    Text(
                        "\u20b9$price \u2022 Stock: $stock",
                        color = when {
                            // A stock of 0 or less is rose, 1 to 5 is amber, and above 5 or
                            // non-numeric is emerald; a stock of "3" shows amber.
                            stockNum != null && stockNum <= 0 -> brandRose
                            stockNum != null && stockNum <= 5 -> brandAmber
                            else -> brandEmerald
                        },
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Rows without an id get no edit or delete buttons, so the delete triple never
                // carries a blank id.
                if (id.isNotBlank()) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // The product is stored before the dialog is opened, so the shared add
                        // dialog opens with this product set for editing.
                        IconButton(onClick = {
                            editingProduct.value = p
                            showAddDialog.value = true
                        }) { Text("✏️") }
                        IconButton(onClick = { deletingTarget.value = Triple(true, id, name) }) { Text("🗑️") }
                    }
                }
            }
            // Dividers go only between rows, so n products get n - 1 dividers.
            if (idx < filtered.size - 1) {
                HorizontalDivider()
            }
        }
    }
}
