package com.velvazo.businesscontrol.data.model

/** Compact site record as returned in the bootstrap response */
data class SiteSummary(
    val id: String,
    val name: String,
    val businessType: String = "",
    val subdomain: String = "",
    val customDomain: String? = null,
    val status: String = "active",
    val logo: String? = null,
    val sidebarSections: List<SidebarSection> = emptyList()
)
