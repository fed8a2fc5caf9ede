/*
 * Renders the settings form for the API address, web address and two keys. The fields are bound to
 * MutableState holders owned by the caller, so typing only updates the caller's state, and nothing
 * reaches the view model until a button is pressed. Save sends all four text values plus the
 * current theme mode. The connection test sends only the API address and the MCP key. The
 * visibility icons flip per-key Boolean states that switch a field between plain and masked text,
 * and the ColumnScope receiver means this must be called inside a Column.
 */
package com.velvazo.businesscontrol.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.theme.brandRose
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.prefs.AppThemeMode

/** Central configuration and AI-service settings content. */
@Composable
private fun ColumnScope.SettingsSectionContent(
    apiUrl: MutableState<String>,
    webUrl: MutableState<String>,
    mcpKey: MutableState<String>,
    geminiKey: MutableState<String>,
    showMcpKey: MutableState<Boolean>,
    showGeminiKey: MutableState<Boolean>,
    themeMode: MutableState<AppThemeMode>,
    ui: SettingsUiState,
    saved: AppSettings,
    vm: SettingsViewModel,
) {
    // Each field reads its state on every recomposition, so the caller must keep the same
    // MutableState instances alive across recompositions or edits will be lost.
    OutlinedTextField(
        value = apiUrl.value,
        onValueChange = { apiUrl.value = it },
        label = { Text("API Url (örn: https://api.service.example/)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = webUrl.value,
        onValueChange = { webUrl.value = it },
        label = { Text("Web Url (örn: https://www.service.example)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    // Masking is only visual: mcpKey.value always holds the raw key, and that raw value is what
    // gets saved and tested.
    OutlinedTextField(
        value = mcpKey.value,
        onValueChange = { mcpKey.value = it },
        label = { Text("MCP API Key (gh_...)") },
        singleLine = true,
        visualTransformation = if (showMcpKey.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { McpKeyVisibilityIcon(showMcpKey) },
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = geminiKey.value,
        onValueChange = { geminiKey.value = it },
        label = { Text("Google Gemini API Key (gai_...)") },
        singleLine = true,
        visualTransformation = if (showGeminiKey.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { GeminiKeyVisibilityIcon(showGeminiKey) },
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Save is never disabled, even while a test is running. Both buttons in the Row get weight
        // 1f, so they split the width equally.
        Button(
            onClick = {
                vm.saveSettings(apiUrl.value, webUrl.value, mcpKey.value, geminiKey.value, themeMode.value)
            },
            modifier = Modifier.weight(1f),
        ) { Text("Kaydet") }
        // The button is disabled while ui.isTesting is true, so a second test cannot start until
        // the view model clears that flag.
        OutlinedButton(
            onClick = { vm.testMcpConnection(apiUrl.value, mcpKey.value) },
            enabled = !ui.isTesting,
            modifier = Modifier.weight(1f),
        ) { TestButtonLabel(ui) }
    }
    // Auto-connect is only offered once a session and an active site exist
    if (saved.authToken.isNotBlank() && saved.activeSiteId.isNotBlank()) {
        Spacer(Modifier.height(8.dp))
        // The auto-connect call passes none of the field values, so unsaved edits in this form
        // play no part in it. It shares the isTesting guard with the test button.
        OutlinedButton(
            onClick = { vm.autoConnectMcpKey() },
            enabled = !ui.isTesting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("MCP API Key otomatik bul & bağla") }
    }
}

@Composable
private fun McpKeyVisibilityIcon(showMcpKey: MutableState<Boolean>) {
    // Both this icon and the field's visualTransformation read showMcpKey.value, so one toggle
    // updates both. The icon shows the action available next: VisibilityOff while the key is
    // visible.
    IconButton(onClick = { showMcpKey.value = !showMcpKey.value }) {
        Icon(
            if (showMcpKey.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (showMcpKey.value) "Gizle" else "Göster",
        )
    }
}

@Composable
private fun GeminiKeyVisibilityIcon(showGeminiKey: MutableState<Boolean>) {
    // This toggle works like the MCP one but uses its own state, so each key is shown or hidden on
    // its own.
    IconButton(onClick = { showGeminiKey.value = !showGeminiKey.value }) {
        Icon(
            if (showGeminiKey.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (showGeminiKey.value) "Gizle" else "Göster",
        )
    }
}

@Composable
private fun TestButtonLabel(ui: SettingsUiState) {
    // While testing, a 16dp-high spinner with a 2dp stroke replaces the label text, so the button
    // shows progress instead of its caption.
    if (ui.isTesting) CircularProgressIndicator(Modifier.height(16.dp), strokeWidth = 2.dp)
    else Text("MCP bağlantı testi")
}

/**
 * The settings tab: theme mode, the API, web and MCP endpoints and keys (saved to AppPrefs, so the
 * next call uses them), the MCP connection test, and sign-out.
 */
@Composable
fun SettingsScreen(onSignOut: () -> Unit, vm: SettingsViewModel = hiltViewModel()) {
    val saved by vm.settings.collectAsState()
    val ui by vm.ui.collectAsState()
    val apiUrl = remember { mutableStateOf(saved.apiBaseUrl) }
    val webUrl = remember { mutableStateOf(saved.webAppBaseUrl) }
    val mcpKey = remember { mutableStateOf(saved.businessMcpKey) }
    val geminiKey = remember { mutableStateOf(saved.geminiApiKey) }
    val showMcpKey = remember { mutableStateOf(false) }
    val showGeminiKey = remember { mutableStateOf(false) }
    val themeMode = remember { mutableStateOf(saved.themeMode) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        GradientSectionHeader(title = "Settings", subtitle = saved.userEmail)
        Text("Theme", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppThemeMode.entries.forEach { mode ->
                FilterChip(selected = themeMode.value == mode, onClick = { themeMode.value = mode }, label = { Text(mode.name.lowercase()) })
            }
        }
        SettingsSectionContent(apiUrl, webUrl, mcpKey, geminiKey, showMcpKey, showGeminiKey, themeMode, ui, saved, vm)
        ui.statusMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        ui.discoveredToolNames.takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(", "), style = MaterialTheme.typography.labelSmall) }
        OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) { Text("Sign Out", color = brandRose) }
    }
}
