/*
 * The site's website: its live address, the quick profile (name, description, phone, e-mail)
 * saved to the backend, an overview of its pages, and the visual studio on the web.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.data.model.SiteSummary

@Composable
fun WebsiteStudioScreen(siteId: String, activeSite: SiteSummary?, webBaseUrl: String, onOpenWeb: () -> Unit, vm: WebsiteStudioViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(siteId) { vm.refresh(siteId, activeSite?.name.orEmpty()) }
    val s = state.value
    // The quick-profile fields start from the loaded values and are reset when a load brings new ones.
    val name = remember(s.businessName) { mutableStateOf(s.businessName) }
    val desc = remember(s.description) { mutableStateOf(s.description) }
    val phone = remember(s.contactPhone) { mutableStateOf(s.contactPhone) }
    val email = remember(s.contactEmail) { mutableStateOf(s.contactEmail) }
    val liveUrl = activeSite?.customDomain?.takeIf { it.isNotBlank() }?.let { "https://$it" }
        ?: "${webBaseUrl.trimEnd('/')}/site/${activeSite?.subdomain.orEmpty()}"
    AdminScreenFrame("Website", s.isLoading, s.error, s.message, { vm.refresh(siteId, activeSite?.name.orEmpty()) }, onOpenWeb) {
        item { with(WebsiteStudioLiveWebsiteItem(activeSite, liveUrl, context)) { invoke() } }
        item { with(QuickProfileItem(name, desc, phone, email, vm, siteId, state)) { invoke() } }
        item { PagesOverviewItem(state)(this) }
        item { with(WebsiteStudioCardItem(onOpenWeb, context, "${webBaseUrl.trimEnd('/')}/dashboard/website-studio")) { invoke() } }
    }
}
