/*
 * Lays out four profile text fields and a save button in a column. Each field reads one shared
 * MutableState and writes every edit straight back, so the caller holds the values and the field
 * redraws on recomposition. Save hands the current values and the site id to the view model's
 * saveBasicInfo.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class QuickProfileFieldsContent(
    private val name: MutableState<String>,
    private val desc: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val viewModel: WebsiteStudioViewModel,
    private val siteId: String,
    private val uiState: State<WebsiteStudioUiState>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Name, phone and email are single-line, while the description is left multi-line so it
        // can wrap and take line breaks.
        OutlinedTextField(name.value, { name.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Business Name") }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(desc.value, { desc.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Description") })
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(phone.value, { phone.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(email.value, { email.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        // The button gets a larger 12 dp gap, while the fields are spaced 8 dp apart.
        Spacer(Modifier.height(12.dp))
        // The values are read when the button is clicked, not when it is composed, so the latest
        // edits are saved. The button is disabled while uiState reports isLoading.
        Button(
            onClick = { viewModel.saveBasicInfo(siteId, name.value, desc.value, phone.value, email.value) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.value.isLoading,
        ) { Text("Save Basic Info") }
    }
}
