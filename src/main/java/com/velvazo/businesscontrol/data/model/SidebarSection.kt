/*
 * Describes one sidebar entry; unless set, its plan is "free", with no locked feature and no
 * sub-items.
 */
package com.velvazo.businesscontrol.data.model

data class SidebarSection(
    val id: String,
    val label: String,
    val icon: String,
    val path: String,
    val description: String = "",
    val plan: String = "free",
    val lockedFeature: String? = null,
    val subItems: List<SidebarSubItem> = emptyList()
)
