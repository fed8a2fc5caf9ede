/*
 * Pairs an id and label with isKey, which selects between two kinds of target.
 */
package com.velvazo.businesscontrol.ui.admin

data class IntegDeleteTarget(val isKey: Boolean, val id: String, val label: String)
