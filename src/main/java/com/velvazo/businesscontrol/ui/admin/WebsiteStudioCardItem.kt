/*
 * Draws a full-width card with 16dp rounded corners in the theme's secondary container colour, and
 * passes the open callback, context and studio URL unchanged to WebsiteStudioCardContent for the
 * card's body.
 */
package com.velvazo.businesscontrol.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WebsiteStudioCardItem(
    private val onOpenWeb: () -> Unit,
    private val context: Context,
    private val studioWebUrl: String,
) {
    /**
     * As a member extension on LazyItemScope, this can only be called where such a scope is the
     * receiver, as inside a lazy list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) {
            WebsiteStudioCardContent(onOpenWeb, context, studioWebUrl)
        }
    }
}
