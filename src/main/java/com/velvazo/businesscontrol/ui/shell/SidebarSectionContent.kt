/*
 * Renders one sidebar section's sub-items as a vertical list of full-width, clickable chips,
 * filling the chip whose path equals selectedPath. Each chip passes the section id and its own
 * path to onSelectSection, and SidebarSubItemLabel draws the chip's label. As an
 * AnimatedVisibilityScope extension, it can only be called inside an animated-visibility content
 * block.
 */
package com.velvazo.businesscontrol.ui.shell

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SidebarSubItem

@Composable
fun AnimatedVisibilityScope.SidebarSectionContent(
    section: SidebarSection,
    selectedPath: String,
    onSelectSection: (String, String) -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        section.subItems.forEach { sub ->
            val selected = sub.path == selectedPath
            val chipBg =
                if (selected) {
                    MaterialTheme.colorScheme.secondaryContainer
                } else {
                    Color.Transparent
                }
            val shape = RoundedCornerShape(10.dp)
            // Keyed on callback, section and sub, so the click lambda is rebuilt only when one of
            // them changes.
            val onClick = remember(onSelectSection, section, sub) {
                { onSelectSection(section.id, sub.path) }
            }
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 28.dp,
                            top = 2.dp,
                            end = 12.dp,
                            bottom = 2.dp,
                        )
                        .clickable(onClick = onClick),
                shape = shape,
                color = chipBg,
            ) {
                SidebarSubItemLabel(sub, selected)
            }
        }
    }
}

/** A sub-item chip's text: its label, bold and in the container's colour when selected. */
@Composable
private fun SidebarSubItemLabel(sub: SidebarSubItem, selected: Boolean) {
    Text(
        text = sub.label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        color = if (selected) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface,
    )
}
