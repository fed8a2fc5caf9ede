/*
 * Shows the quick website profile editor as one lazy-list item: a titled section card whose body
 * comes from QuickProfileFieldsContent. The four text states, view model, site id and UI state
 * pass through unchanged, so the caller owns the field values.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velvazo.businesscontrol.ui.common.SectionCard

internal class QuickProfileItem(
    private val name: MutableState<String>,
    private val desc: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val viewModel: WebsiteStudioViewModel,
    private val siteId: String,
    private val uiState: State<WebsiteStudioUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionCard(
            title = "Quick Website Profile",
            content = {
                // The card body is rendered by the fields content with this column as its scope.
                val fields = QuickProfileFieldsContent(name, desc, phone, email, viewModel, siteId, uiState)
                with(fields) { invoke() }
            },
        )
    }
}
