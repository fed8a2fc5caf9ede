/*
 * A nested sidebar entry, held in a SidebarSection's subItems list.
 */
package com.velvazo.businesscontrol.data.model

data class SidebarSubItem(
    val id: String,
    val label: String,
    val icon: String,
    val path: String
)
