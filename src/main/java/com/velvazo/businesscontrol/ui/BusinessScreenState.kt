package com.velvazo.businesscontrol.ui

import com.velvazo.businesscontrol.ui.shell.BusinessShellUiState

/**
 * Снимок состояния экрана: вкладка, состояние оболочки и открытый веб-раздел.
 */
internal data class BusinessScreenState(
    val tab: Int,
    val shell: BusinessShellUiState,
    val webSection: String?,
)
