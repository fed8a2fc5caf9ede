/*
 * Renders the business navigation drawer. It has a gradient header that shows the active site and
 * lets the user switch sites. Below it is a scrollable list of sidebar sections whose sub-items
 * expand and collapse, followed by fixed entries for AI chat, settings and sign-out. The
 * composable keeps only UI state: whether the site menu is open and any per-section expansion
 * toggles. Which site, section and path are current comes in through parameters, and every choice
 * goes back out through the callbacks, so the caller owns navigation.
 */
package com.velvazo.businesscontrol.ui.shell

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.ui.common.BrandLogoVariant
import com.velvazo.businesscontrol.ui.common.BusinessLogoAvatar
import com.velvazo.businesscontrol.ui.common.GetHubBrandLogo
import com.velvazo.businesscontrol.ui.theme.brandNavy
import com.velvazo.businesscontrol.ui.theme.brandTeal

/**
 * selectedSectionId highlights a top-level section, while selectedPath highlights a sub-item by
 * exact path match. onSelectSection always receives the owning section's id first and then the
 * path to open.
 */
@Composable
fun BusinessSidebarDrawer(
    sites: List<SiteSummary>,
    activeSite: SiteSummary?,
    sidebarSections: List<SidebarSection>,
    selectedSectionId: String,
    selectedPath: String,
    onSelectSite: (String) -> Unit,
    onSelectSection: (String, String) -> Unit,
    onOpenAiChat: () -> Unit,
    onOpenSettings: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Opened by tapping the header row and closed either by dismissing the menu or by picking a
    // site. Because it is held with remember, it lasts across recompositions but resets when the
    // drawer leaves composition.
    val showSiteSwitcher = remember { mutableStateOf(false) }
    // Explicit per-section expand state; sections without an entry follow the selection.
    val expandedModules = remember { mutableStateMapOf<String, Boolean>() }

    ModalDrawerSheet(
        modifier = Modifier.width(310.dp),
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = 16.dp),
        ) {
            // With zero or one site the header row is not clickable and no arrow is drawn, so the
            // switcher menu can never open.
            val canSwitchSites = sites.size > 1
            // The padding before clip leaves a 12dp margin outside the gradient card. The padding
            // after background insets the content 14dp inside it, so the order of these modifiers
            // matters.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Brush.linearGradient(listOf(brandNavy, brandTeal)))
                    .padding(14.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = canSwitchSites) { showSiteSwitcher.value = true },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BusinessLogoAvatar(
                            logoResource = activeSite?.logo,
                            size = 42.dp,
                        )
                        Spacer(Modifier.width(10.dp))
                        // The weight gives the text column whatever width the avatar and arrow
                        // leave, so long names are ellipsized instead of pushing the arrow out of
                        // the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = activeSite?.name ?: "My Business",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // A missing or blank subdomain falls back to "Business Owner" and a
                            // null type to "general". For example, subdomain "" with businessType
                            // null reads "Business Owner • general".
                            Text(
                                text = (activeSite?.subdomain?.takeIf { it.isNotBlank() } ?: "Business Owner") +
                                    " • " + (activeSite?.businessType ?: "general"),
                                color = Color.White.copy(alpha = 0.88f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        if (canSwitchSites) {
                            Icon(
                                imageVector = Icons.Default.ArrowDropDown,
                                contentDescription = "Switch Business",
                                tint = Color.White,
                            )
                        }
                    }
                    // Declared inside the header column so the menu is anchored to the header card
                    // rather than to the whole drawer.
                    DropdownMenu(
                        expanded = showSiteSwitcher.value,
                        onDismissRequest = { showSiteSwitcher.value = false },
                    ) {
                        // Lists every site, including the one already active. The menu is closed
                        // before onSelectSite gets the chosen id, and a null name shows as an
                        // empty item.
                        sites.forEach { site ->
                            DropdownMenuItem(
                                text = { Text(site.name.orEmpty()) },
                                onClick = {
                                    showSiteSwitcher.value = false
                                    onSelectSite(site.id)
                                },
                            )
                        }
                    }
                }
            }

            Text(
                text = "BUSINESS WORKSPACE",
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )

            sidebarSections.forEach { section ->
                val isSelected = selectedSectionId == section.id
                val hasSubItems = section.subItems.isNotEmpty()
                // A stored toggle wins; otherwise the section is open only while it is selected.
                // Example: a selected section that was never tapped is open, but after the user
                // collapses it the stored false keeps it shut while it stays selected. Entries are
                // never removed, so once a section is toggled, selection no longer drives it.
                val isExpanded = expandedModules[section.id] ?: isSelected
                // 180 degrees flips the down-arrow to point up while the section is open. The
                // label only names the animation for tooling.
                val chevronRotation by animateFloatAsState(
                    targetValue = if (isExpanded) 180f else 0f,
                    label = "chevron_${section.id}",
                )
                // A tap both toggles expansion when there are sub-items and reports the section's
                // own path, so collapsing a section still navigates to it.
                NavigationDrawerItem(
                    label = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = section.label, modifier = Modifier.weight(1f))
                            if (hasSubItems) {
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowDown,
                                    contentDescription = null,
                                    modifier = Modifier.rotate(chevronRotation),
                                )
                            }
                        }
                    },
                    selected = isSelected,
                    onClick = {
                        if (hasSubItems) {
                            // Writes the opposite of the effective state computed in this
                            // composition, not of a stored entry. Example: tapping a collapsed,
                            // unselected section stores true and opens it. Tapping the open,
                            // selected section stores false and closes it.
                            expandedModules[section.id] = !isExpanded
                        }
                        onSelectSection(section.id, section.path)
                    },
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                )
                // Sections without sub-items never render this block, whatever the expansion state
                // says.
                AnimatedVisibility(
                    visible = hasSubItems && isExpanded,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut(),
                ) {
                    Column(modifier = Modifier.padding(start = 24.dp)) {
                        // Highlighting relies only on path equality, so any sub-items that share a
                        // path highlight together. A click reports the parent section id together
                        // with the sub-item's path.
                        section.subItems.forEach { item ->
                            NavigationDrawerItem(
                                label = { Text(item.label) },
                                selected = selectedPath == item.path,
                                onClick = { onSelectSection(section.id, item.path) },
                            )
                        }
                    }
                }
            }

            // Spacing and a divider separate the workspace sections from the account and tool
            // actions below.
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
            // These footer entries are never shown as selected; they only forward their callbacks.
            NavigationDrawerItem(
                label = { Text("AI Assistant") },
                selected = false,
                onClick = onOpenAiChat,
                icon = { Icon(Icons.Default.SmartToy, contentDescription = null) },
                modifier = Modifier.padding(horizontal = 10.dp),
            )
            NavigationDrawerItem(
                label = { Text("Settings") },
                selected = false,
                onClick = onOpenSettings,
                icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                modifier = Modifier.padding(horizontal = 10.dp),
            )
            // Sign-out is delivered straight to onSignOut with no confirmation step in this
            // composable.
            NavigationDrawerItem(
                label = { Text("Sign Out") },
                selected = false,
                onClick = onSignOut,
                icon = { Icon(Icons.Default.Logout, contentDescription = null) },
                modifier = Modifier.padding(horizontal = 10.dp),
            )
            Spacer(Modifier.height(12.dp))
            // Placed at the end of the scrolling column, so on short screens it appears only after
            // scrolling to the bottom.
            GetHubBrandLogo(
                variant = BrandLogoVariant.COMPACT,
                slogan = "We Build. You Grow.",
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
            )
        }
    }
}
