/*
 * Shows a fixed snackbar telling the user that voice input is unavailable.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Show a brief snackbar when voice input is unavailable.
 */
suspend fun showVoiceUnavailableSnackbar(snackbarHost: SnackbarHostState) {
    // Suspends until the snackbar is dismissed, so callers must launch it in a coroutine.
    snackbarHost.showSnackbar("Voice input unavailable on this device")
}
