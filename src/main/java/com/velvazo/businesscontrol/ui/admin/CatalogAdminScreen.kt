/*
 * Shows an admin screen for one site's catalog, with products and services on two tabs, all driven
 * by the state that CatalogAdminViewModel exposes. The data loads when the screen opens, on
 * pull-to-refresh and from the Refresh button. The active tab's list is filtered by name as the
 * user types. Add, edit and delete actions are held in local state until a dialog turns them into
 * view-model calls. A single showAddDialog flag opens the add/edit dialog, the current tab picks
 * the product or service form, and a blank id from the stored edit target means add rather than
 * save.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogAdminScreen(
    siteId: String,
    initialTab: Int = 0,
    onOpenWeb: () -> Unit,
    vm: CatalogAdminViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsState()
    // Keyed on initialTab, so the selection resets whenever the caller passes a different
    // initialTab but survives other recompositions.
    var tab by remember(initialTab) { mutableIntStateOf(initialTab) }
    var search by remember { mutableStateOf("") }
    var showAddDialog by remember { mutableStateOf(false) }
    var editingProduct by remember { mutableStateOf<JsonObject?>(null) }
    var editingService by remember { mutableStateOf<JsonObject?>(null) }
    // A non-null value shows the delete confirmation below, and both confirm and dismiss set it
    // back to null.
    var deletingTarget by remember { mutableStateOf<Triple<Boolean, String, String>?>(null) } // isProduct, id, name

    // Runs once per siteId: on first composition and again whenever siteId changes, which also
    // cancels the previous effect.
    LaunchedEffect(siteId) { vm.refresh(siteId) }

    // The spinner follows state.isLoading, so it also shows for loads started by the Refresh
    // button or by LaunchedEffect, not only by a pull.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = { vm.refresh(siteId) },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header actions
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Catalog", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    OutlinedButton(onClick = { vm.refresh(siteId) }) { Text("Refresh") }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = onOpenWeb) { Text("Web") }
                }
            }

            // Loading skeleton
            if (state.isLoading && state.products.isEmpty() && state.services.isEmpty()) {
                // The skeleton appears only while loading with both lists empty, so a refresh over
                // existing data keeps the real cards on screen instead.
                item {
                    Card {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Draws four grey placeholder bars of 28dp each above the loading
                            // text.
                            repeat(4) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(28.dp)
                                        .background(
                                            MaterialTheme.colorScheme.surfaceVariant,
                                            MaterialTheme.shapes.medium,
                                        ),
                                )
                            }
                            Text("Loading catalog…", style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            // Tabs: Products / Services
            item {
                TabRow(selectedTabIndex = tab) {
                    // The counts use the unfiltered list sizes, so they do not change as the
                    // search text narrows the cards.
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Products (${state.products.size})") })
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Services (${state.services.size})") })
                }
            }

            // Search
            item {
                // The query is one value shared by both tabs, so switching tabs keeps it and
                // applies it to the other list.
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    label = { Text("Search") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }

            // Error / message
            if (state.error != null) {
                // The error and message cards are independent, so both can appear at the same
                // time.
                item {
                    Card(
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.error),
                    ) {
                        Text(
                            state.error!!,
                            color = MaterialTheme.colorScheme.onError,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                }
            }
            if (state.message != null) {
                item {
                    Card(
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
                    ) {
                        Text(
                            state.message!!,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                }
            }

            // Only 0 selects products; any other tab value shows services.
            if (tab == 0) {
                // Products
                val filtered = state.products.filter {
                    // A blank query keeps every item; otherwise the name must contain the query in
                    // any case, e.g. "cof" matches "Iced Coffee".
                    search.isBlank() || str(it, "name").contains(search, ignoreCase = true)
                }
                // All filtered cards go inside one LazyColumn item through forEach, so they are
                // composed together rather than one lazy item per card.
                item {
                    // The empty card is hidden while loading, and it also appears when the search
                    // matches nothing, still reading "No products yet.".
                    if (filtered.isEmpty() && !state.isLoading) {
                        Card {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text("No products yet.")
                                // Clearing editingProduct first makes the dialog open with a blank
                                // id, so it runs in add mode.
                                Button(onClick = { editingProduct = null; showAddDialog = true }) {
                                    Text("Add First Product")
                                }
                            }
                        }
                    } else {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Edit stores this product and opens the dialog. Delete stores a
                            // Triple marked true with the id read from "_id", passing the "id"
                            // read as the third argument.
                            filtered.forEach { p ->
                                ProductCard(
                                    product = p,
                                    onEdit = { editingProduct = p; showAddDialog = true },
                                    onDelete = { deletingTarget = Triple(true, str(p, "_id", str(p, "id")), str(p, "name")) },
                                )
                            }
                        }
                    }
                }
            } else {
                // Services
                val filtered = state.services.filter {
                    search.isBlank() || str(it, "name").contains(search, ignoreCase = true)
                }
                item {
                    // The empty card is hidden while loading, and it also appears when the search
                    // matches nothing.
                    if (filtered.isEmpty() && !state.isLoading) {
                        Card {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text("No services yet.")
                                Button(onClick = { editingService = null; showAddDialog = true }) {
                                    Text("Add First Service")
                                }
                            }
                        }
                    } else {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Each card mirrors the product path, except that the delete Triple is
                            // marked false so the confirm dialog calls deleteService.
                            filtered.forEach { s ->
                                ServiceCard(
                                    service = s,
                                    onEdit = { editingService = s; showAddDialog = true },
                                    onDelete = { deletingTarget = Triple(false, str(s, "_id", str(s, "id")), str(s, "name")) },
                                )
                            }
                        }
                    }
                }
            }

            // FAB-like add button
            item {
                // Only the current tab's edit target is cleared; the other tab's stored object
                // stays as it was.
                Button(
                    onClick = {
                        if (tab == 0) { editingProduct = null; showAddDialog = true }
                        else { editingService = null; showAddDialog = true }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (tab == 0) "+ Add Product" else "+ Add Service")
                }
            }
        }
    }

    // Add / Edit dialog
    if (showAddDialog) {
        // The current tab picks the form, not which edit target is set; the dialog is modal, so
        // the tab cannot change while it is open.
        if (tab == 0) {
            // When showAddDialog is false this whole block leaves composition and its remembered
            // fields are dropped, so each opening starts from editP again.
            val editP = editingProduct
            val editId = editP?.let { str(it, "_id", str(it, "id")) } ?: ""
            // Handles a category given as an object or as a string. For example,
            // {"category":{"_id":"c1"}} yields "c1". If the object's "_id" is blank, or obj gives
            // null, the plain "category" string is used, and add mode yields "".
            val editCatId = editP?.let {
                val c = obj(it, "category")
                c?.let { str(it, "_id", "").ifBlank { str(editP, "category", "") } }
                    ?: str(editP, "category", "")
            } ?: ""
            // Keyed on editP, so the fields are rebuilt from the new product when a different one
            // is edited.
            var name by remember(editP) { mutableStateOf(editP?.let { str(it, "name", "") } ?: "") }
            // Reads "price", passing the "sellingPrice" read as the third argument, so products
            // stored with either key prefill the field.
            var priceText by remember(editP) { mutableStateOf(editP?.let { str(it, "price", str(it, "sellingPrice", "")) } ?: "") }
            // Prefers a non-blank inventory.quantity. Otherwise it reads "stock", passing the
            // "quantity" read with "10" as the third argument, and add mode starts at "10".
            var qtyText by remember(editP) {
                mutableStateOf(
                    editP?.let { (obj(it, "inventory")?.let { inv -> str(inv, "quantity", "") }?.ifBlank { null }) ?: str(it, "stock", str(it, "quantity", "10")) } ?: "10"
                )
            }
            var sku by remember(editP) { mutableStateOf(editP?.let { str(it, "sku", "") } ?: "") }
            var desc by remember(editP) { mutableStateOf(editP?.let { str(it, "description", "") } ?: "") }
            var selectedCatId by remember(editP) { mutableStateOf(editCatId) }
            // New products default to "active", one of the three values the status chips offer.
            var status by remember(editP) { mutableStateOf(editP?.let { str(it, "status", "active") } ?: "active") }

            AlertDialog(
                onDismissRequest = { showAddDialog = false },
                confirmButton = {
                    Button(onClick = {
                        val p = priceText.toDoubleOrNull() ?: 0.0
                        val q = qtyText.toIntOrNull() ?: 0
                        if (name.isNotBlank()) {
                            // Bad input never blocks the save: "12,5" or "" becomes price 0.0 and
                            // a non-integer quantity becomes 0. Only a blank name makes the button
                            // do nothing and keeps the dialog open.
                            if (editId.isBlank()) {
                                vm.addProduct(siteId, name, p, q, selectedCatId, sku, desc, status)
                            } else {
                                vm.updateProduct(siteId, editId, name, p, q, selectedCatId, sku, desc, status)
                            }
                            // The dialog closes right after the view-model call, before that call
                            // finishes, so any result only reaches the user through state.error or
                            // state.message.
                            showAddDialog = false
                        }
                    }) { Text(if (editId.isBlank()) "Add" else "Save") }
                },
                dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Cancel") } },
                title = { Text(if (editId.isBlank()) "Add Product" else "Edit Product") },
                text = {
                    Column(
                        Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
                        OutlinedTextField(priceText, { priceText = it }, label = { Text("Price") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                        OutlinedTextField(qtyText, { qtyText = it }, label = { Text("Quantity") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                        OutlinedTextField(sku, { sku = it }, label = { Text("SKU") }, singleLine = true)
                        OutlinedTextField(desc, { desc = it }, label = { Text("Description") }, singleLine = false)
                        // Status chips
                        Text("Status", style = MaterialTheme.typography.labelMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The status is limited to these three strings; a stored status
                            // outside them prefills no chip but is still sent on save unless the
                            // user taps one.
                            listOf("active", "draft", "archived").forEach { st ->
                                FilterChip(
                                    selected = status == st,
                                    onClick = { status = st },
                                    label = { Text(st) },
                                )
                            }
                        }
                        // Category chips; tapping the selected one clears it
                        if (state.categories.isNotEmpty()) {
                            Text("Category", style = MaterialTheme.typography.labelMedium)
                            Row(
                                modifier = Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // Each chip's id is read from "_id" with the "id" read passed as
                                // the third argument. It must match the way editCatId was derived,
                                // or an edited product's category shows as unselected.
                                state.categories.forEach { c ->
                                    val cId = str(c, "_id", str(c, "id"))
                                    FilterChip(
                                        selected = selectedCatId == cId,
                                        onClick = { selectedCatId = if (selectedCatId == cId) "" else cId },
                                        label = { Text(str(c, "name", "Category")) },
                                    )
                                }
                            }
                        }
                    }
                },
            )
        } else {
            val editS = editingService
            // An empty editId puts the service dialog in add mode, exactly as in the product
            // branch.
            val editId = editS?.let { str(it, "_id", str(it, "id")) } ?: ""
            var name by remember(editS) { mutableStateOf(editS?.let { str(it, "name", "") } ?: "") }
            var priceText by remember(editS) { mutableStateOf(editS?.let { str(it, "price", "") } ?: "") }
            // The duration prefill reads "duration", passing the "durationMinutes" read with "30"
            // as the third argument, and add mode starts at "30".
            var durText by remember(editS) { mutableStateOf(editS?.let { str(it, "duration", str(it, "durationMinutes", "30")) } ?: "30") }
            var desc by remember(editS) { mutableStateOf(editS?.let { str(it, "description", "") } ?: "") }

            AlertDialog(
                onDismissRequest = { showAddDialog = false },
                confirmButton = {
                    Button(onClick = {
                        val p = priceText.toDoubleOrNull() ?: 0.0
                        val d = durText.toIntOrNull() ?: 30
                        if (name.isNotBlank()) {
                            // Unlike quantity, an unparsable duration falls back to 30 rather than
                            // 0, while price still falls back to 0.0; a blank name again leaves
                            // the dialog open.
                            if (editId.isBlank()) {
                                vm.addService(siteId, name, p, d, desc)
                            } else {
                                vm.updateService(siteId, editId, name, p, d, desc)
                            }
                            // The dialog closes as soon as addService or updateService is called,
                            // and the outcome shows later through the state cards.
                            showAddDialog = false
                        }
                    }) { Text(if (editId.isBlank()) "Add" else "Save") }
                },
                dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Cancel") } },
                title = { Text(if (editId.isBlank()) "Add Service" else "Edit Service") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
                        OutlinedTextField(priceText, { priceText = it }, label = { Text("Price") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                        OutlinedTextField(durText, { durText = it }, label = { Text("Duration (min)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                        OutlinedTextField(desc, { desc = it }, label = { Text("Description") }, singleLine = false)
                    }
                },
            )
        }
    }

    // Delete confirmation
    deletingTarget?.let { (isProduct, id, name) ->
        ConfirmDeleteDialog(
            title = if (isProduct) "Delete Product?" else "Delete Service?",
            message = "Remove \"$name\" from your catalog?",
            onConfirm = {
                if (isProduct) vm.deleteProduct(siteId, id, name) else vm.deleteService(siteId, id, name)
                deletingTarget = null
            },
            onDismiss = { deletingTarget = null },
        )
    }
}
