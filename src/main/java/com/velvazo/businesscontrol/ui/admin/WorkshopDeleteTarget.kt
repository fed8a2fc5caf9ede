/*
 * Names one workshop record to delete by its kind, id and label.
 */
package com.velvazo.businesscontrol.ui.admin

internal data class WorkshopDeleteTarget(
    val kind: WorkshopDeleteKind,
    val id: String,
    val label: String,
)
