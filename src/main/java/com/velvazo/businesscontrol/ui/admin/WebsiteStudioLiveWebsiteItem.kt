/*
 * Wraps the live URL text and buttons in a SectionCard titled "Live Website", which gets the
 * active site's status as its second argument.
 */
package com.velvazo.businesscontrol.ui.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.ui.common.SectionCard

internal class WebsiteStudioLiveWebsiteItem(
    private val activeSite: SiteSummary?,
    private val liveUrl: String,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Falls back to "active" when there is no active site or its status is null.
        val s = activeSite?.status ?: "active"
        SectionCard("Live Website", s) {
            WebsiteStudioLiveUrlContent(liveUrl, context).apply { invoke() }
        }
    }
}
