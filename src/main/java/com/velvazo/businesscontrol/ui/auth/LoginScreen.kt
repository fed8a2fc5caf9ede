/*
 * The sign-in screen: e-mail and password with the API and web URLs, or, behind a toggle, an MCP
 * key for MCP-only use (LoginAnimatedContent). The view model stores the session in AppPrefs, and
 * MainContent switches to the shell once it exists.
 */
package com.velvazo.businesscontrol.ui.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.GetHubBrandLogo
import com.velvazo.businesscontrol.ui.theme.brandRose

/**
 * Collects the view model's state and saved settings, and seeds the fields from those settings.
 * Sign-in sends all four fields together.
 */
@Composable
fun LoginScreen(vm: LoginViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val settings by vm.settings.collectAsState()
    // remember has no key, so the fields copy the settings only on first composition. A later
    // settings emission never overwrites what the user has typed.
    val email = remember { mutableStateOf(settings.userEmail) }
    // The password always starts empty; it is never read from settings.
    val password = remember { mutableStateOf("") }
    val apiUrl = remember { mutableStateOf(settings.apiBaseUrl) }
    val webUrl = remember { mutableStateOf(settings.webAppBaseUrl) }
    val mcpKey = remember { mutableStateOf(settings.businessMcpKey) }
    // The MCP key section starts hidden each time the screen is composed.
    val useMcpKey = remember { mutableStateOf(false) }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            GetHubBrandLogo(slogan = "We Build. You Grow.")
            Text("Business Owner Sign In", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Password") },
                singleLine = true, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(apiUrl.value, { apiUrl.value = it }, Modifier.fillMaxWidth(), label = { Text("API URL") }, singleLine = true)
            OutlinedTextField(webUrl.value, { webUrl.value = it }, Modifier.fillMaxWidth(), label = { Text("Web URL") }, singleLine = true)
            state.error?.let { Text(it, color = brandRose, style = MaterialTheme.typography.bodySmall) }
            // The button is disabled while a sign-in is loading, which keeps a second tap from
            // sending a duplicate request.
            Button(
                onClick = { vm.signIn(email.value, password.value, apiUrl.value, webUrl.value) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isLoading,
            ) {
                // A spinner replaces the label while the request runs.
                if (state.isLoading) CircularProgressIndicator(Modifier.padding(2.dp)) else Text("Sign in")
            }
            // Toggles the MCP section open and closed, and the label names the action the next tap
            // takes.
            TextButton(onClick = { useMcpKey.value = !useMcpKey.value }) {
                Text(if (useMcpKey.value) "Hide MCP key sign-in" else "Use a Business MCP key instead")
            }
            AnimatedVisibility(useMcpKey.value) {
                // LoginAnimatedContent receives the same apiUrl holder as the field above, so an
                // API URL typed in either place is seen by both.
                LoginAnimatedContent(vm, mcpKey, apiUrl)(this)
            }
        }
    }
}
