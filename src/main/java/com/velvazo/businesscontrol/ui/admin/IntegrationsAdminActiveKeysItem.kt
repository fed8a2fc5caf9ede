/*
 * Renders the list of active API keys as one lazy-list item inside a section card, with the key
 * count shown as its second argument. Each key entry is read through str with a fallback value per
 * field, then drawn as a row with the name and a shortened prefix. Keys with an id also get a
 * delete button. Pressing it removes nothing here: it only writes an IntegDeleteTarget into the
 * caller's deleteTarget state, and whatever reads that state handles the rest.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandIndigo

@Composable
fun LazyItemScope.ActiveKeysItem(
    state: State<IntegrationsUiState>,
    deleteTarget: MutableState<IntegDeleteTarget?>,
) {
    SectionCard("Active API Keys", state.value.keys.size.toString()) {
        // With no keys, this message is the card's only content, because the loop below then draws
        // nothing.
        if (state.value.keys.isEmpty()) {
            Text("No API keys yet.", style = MaterialTheme.typography.bodySmall)
        }
        state.value.keys.forEachIndexed { index, k ->
            // Prefer "_id", fall back to "id"
            val id = k.str("_id", k.str("id"))
            val name = k.str("name", "API Key")
            // Only the prefix is shown, followed by an ellipsis, so the full key value never
            // reaches this row.
            val prefix = k.str("prefix", "ghs_live_")
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the text column all leftover width, which keeps the delete
                // button at the right edge.
                Column(Modifier.weight(1f)) {
                    Text(name, fontWeight = FontWeight.SemiBold)
                    Text(
                        "$prefix\u2026",
                        color = brandIndigo,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Keys without an id cannot be deleted
                if (id.isNotBlank()) {
                    // Keying remember on id and name rebuilds the lambda when a row's key changes,
                    // so it never targets a stale key.
                    IconButton(onClick = remember(id, name) {
                        { deleteTarget.value = IntegDeleteTarget(true, id, name) }
                    }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete")
                    }
                }
            }
            // Dividers go only between rows: three keys get dividers after index 0 and 1 but not
            // after 2.
            if (index < state.value.keys.size - 1) {
                HorizontalDivider()
            }
        }
    }
}
