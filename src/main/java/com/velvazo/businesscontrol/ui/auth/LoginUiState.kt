/*
 * Holds the login screen's state: whether a sign-in is in progress and any error text to show.
 */
package com.velvazo.businesscontrol.ui.auth

data class LoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
)
