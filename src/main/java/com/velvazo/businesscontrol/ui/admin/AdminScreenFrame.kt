/*
 * The frame every admin screen shares: a header with refresh and "open on web", optional sub-tabs,
 * an optional add button for the current tab, error and notice lines, then the screen's own items in a pull-to-refresh list.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.theme.brandEmerald
import com.velvazo.businesscontrol.ui.theme.brandRose

/**
 * Everything is one LazyColumn inside the PullToRefreshBox, so the frame's rows and the screen's
 * rows scroll together and pull-to-refresh covers all of them. isLoading drives both the pull
 * indicator and the header's loading state. The frame keeps no state of its own: the caller owns
 * the selected tab and gets each tap back as an index through onTab.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminScreenFrame(
    title: String,
    isLoading: Boolean,
    error: String?,
    message: String?,
    onRefresh: () -> Unit,
    onOpenWeb: () -> Unit,
    tabs: List<String> = emptyList(),
    tab: Int = 0,
    onTab: (Int) -> Unit = {},
    addLabel: String? = null,
    onAdd: () -> Unit = {},
    content: LazyListScope.() -> Unit,
) {
    // A pull gesture calls the same onRefresh as the header's Refresh button, so both paths reload
    // identically.
    PullToRefreshBox(isRefreshing = isLoading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                GradientSectionHeader(title = title, loading = isLoading) {
                    OutlinedButton(onClick = onRefresh) { Text("Refresh") }
                    OutlinedButton(onClick = onOpenWeb, modifier = Modifier.padding(start = 6.dp)) { Text("Open on web") }
                }
            }
            // The row is added only when tabs is non-empty. coerceIn(0, lastIndex) would throw for
            // an empty list, because its range would be 0..-1.
            if (tabs.isNotEmpty()) {
                item {
                    // Clamping keeps the indicator inside the row. For example, tab 5 with two
                    // tabs puts the indicator on index 1, yet no Tab is marked selected, because
                    // tab == i never holds.
                    ScrollableTabRow(selectedTabIndex = tab.coerceIn(0, tabs.lastIndex)) {
                        tabs.forEachIndexed { i, label -> Tab(selected = tab == i, onClick = { onTab(i) }, text = { Text(label) }) }
                    }
                }
            }
            // A null addLabel hides the button, and onAdd is then never called.
            if (addLabel != null) item { Button(onClick = onAdd, modifier = Modifier.fillMaxWidth()) { Text(addLabel) } }
            // The error and message lines are independent items, so both can show at once.
            if (error != null) item { Text(error, color = brandRose, style = MaterialTheme.typography.bodySmall) }
            if (message != null) item { Text(message, color = brandEmerald, style = MaterialTheme.typography.bodySmall) }
            // content() runs last, so the screen's own items always follow the header, tabs, add
            // button and banners.
            content()
        }
    }
}
