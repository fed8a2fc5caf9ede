/*
 * Renders one lazy-list item: a card whose header shows how many entries the shared UI state's
 * pages list holds, followed by either a short empty message or one row per entry. Each page's
 * three labels are read through str with a key and a default. The state is read through
 * State.value during composition, so the card recomposes when that holder changes.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.SectionCard
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald

/**
 * Pages Overview item — renders the "Website Pages (Overview)" card with one
 * row per custom page showing its title, path and status.
 */
internal class PagesOverviewItem(
    private val state: State<WebsiteStudioUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The second argument is the page count as text, so three pages show "3" in the header.
        SectionCard(
            "Website Pages (Overview)",
            state.value.pages.size.toString(),
        ) {
            if (state.value.pages.isEmpty()) {
                Text(
                    "No custom pages loaded.",
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                state.value.pages.forEachIndexed { idx, p ->
                    val title = str(p, "title", str(p, "name", "Page"))
                    val path = str(p, "path", str(p, "slug", "/"))
                    val status = str(p, "status", "active")
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Weight 1f gives the title and path column all width left over after the
                        // status text, so a long path wraps instead of pushing the status off the
                        // right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(title, fontWeight = FontWeight.SemiBold)
                            Text(
                                path,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Text(
                            status,
                            color = brandEmerald,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // Dividers go only between rows: with three pages, indices 0 and 1 pass idx <
                    // 2 and index 2 does not, so no line trails the last row.
                    if (idx < state.value.pages.size - 1) HorizontalDivider()
                }
            }
        }
    }
}
