/*
 * Names one record by its kind and id, plus a text label.
 */
package com.velvazo.businesscontrol.ui.admin

internal data class OpsDeleteTarget(val kind: OpsDeleteKind, val id: String, val label: String)
