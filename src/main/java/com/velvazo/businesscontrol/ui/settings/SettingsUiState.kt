/*
 * Settings screen state: busy flag, last status text and discovered MCP tool names.
 */
package com.velvazo.businesscontrol.ui.settings

data class SettingsUiState(
    val isTesting: Boolean = false,
    val statusMessage: String? = null,
    val discoveredToolNames: List<String> = emptyList()
)
