/*
 * Lets the user type a key and pass it, along with an API URL held elsewhere, to the login view
 * model. Both strings live in MutableState objects owned by the caller, so edits made here are
 * visible outside and trigger recomposition.
 */
package com.velvazo.businesscontrol.ui.auth

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content shown inside the login screen's AnimatedVisibility for MCP key sign-in.
internal class LoginAnimatedContent(
    private val vm: LoginViewModel,
    private val mcpKey: androidx.compose.runtime.MutableState<String>,
    private val apiUrl: androidx.compose.runtime.MutableState<String>,
) {

    /**
     * As an operator, an instance can be called like a composable function from the caller's
     * AnimatedVisibility block.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        Column(
            verticalArrangement =
                Arrangement.spacedBy(10.dp),
        ) {
            // Each keystroke overwrites the shared key state, and the field redraws from that
            // state.
            OutlinedTextField(
                value = mcpKey.value,
                onValueChange = {
                    mcpKey.value = it
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("MCP key") },
                singleLine = true,
            )
            // The lambda is remembered per view model and reads both states only when clicked, so
            // it still sends the latest text.
            OutlinedButton(
                onClick =
                    remember(vm) {
                        {
                            vm.continueWithMcpKey(
                                mcpKey.value,
                                apiUrl.value,
                            )
                        }
                    },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Continue") },
            )
        }
    }
}
