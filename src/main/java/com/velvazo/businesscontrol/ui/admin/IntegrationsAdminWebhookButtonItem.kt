/*
 * Draws a full-width button that starts creating a webhook. It clears editingWebhook and sets
 * showWebhookDialog, two states the caller owns.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonObject

@Composable
fun LazyItemScope.WebhookButtonItem(
    editingWebhook: MutableState<JsonObject?>,
    showWebhookDialog: MutableState<Boolean>,
) {
    OutlinedButton(
        onClick = remember {
            {
                // Opens the dialog for a new webhook
                editingWebhook.value = null
                // The flag is raised only after the editing slot is cleared, so a previously
                // edited webhook is not carried into the new one.
                showWebhookDialog.value = true
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Add Webhook")
    }
}
