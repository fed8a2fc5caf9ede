/*
 * Shows one snackbar explaining that voice commands need the microphone permission, and suspends
 * until that snackbar is dismissed or times out.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Tells the user, via a snackbar, that the microphone permission is
 * needed for voice commands.
 */
internal suspend fun showAudioPermissionSnackbar(snackbarHost: SnackbarHostState) {
    snackbarHost.showSnackbar(message = "Microphone permission needed for voice commands")
}
