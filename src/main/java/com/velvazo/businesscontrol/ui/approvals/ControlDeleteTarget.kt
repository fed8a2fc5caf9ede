/*
 * Names one item to remove by id and label, and its flag marks an approval rejection.
 */
package com.velvazo.businesscontrol.ui.approvals

internal data class ControlDeleteTarget(
    val isApprovalReject: Boolean,
    val id: String,
    val label: String,
)
