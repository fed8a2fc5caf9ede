/*
 * Immutable snapshot of the business shell screen, holding load status, site list with active
 * site, its bootstrap and sidebar sections, and current navigation selection.
 */
package com.velvazo.businesscontrol.ui.shell

import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.data.model.SiteSummary

/**
 * Built with all defaults, it holds no sites, an empty active site id and no bootstrap, yet
 * already selects the dashboard section and path.
 */
data class BusinessShellUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val sites: List<SiteSummary> = emptyList(),
    val activeSiteId: String = "",
    val bootstrap: SiteBootstrap? = null,
    val sidebarSections: List<SidebarSection> = emptyList(),
    val selectedSectionId: String = "dashboard",
    val selectedPath: String = "/dashboard/business-owner"
)
