/*
 * Draws the web module for one section id, reading section, path, site and bootstrap from a
 * captured shell state and the base URL, token and user JSON from the settings state. It resolves
 * the section and passes everything to DynamicModuleWebScreen, along with two callbacks that route
 * navigation and sign-out back into the shell view model.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.ui.module.DynamicModuleWebScreen
import com.velvazo.businesscontrol.ui.shell.BusinessShellUiState
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel

/**
 * Renders the dynamic web module for [secId]. When the shell has no
 * sidebar section with that id, a fallback SidebarSection is built
 * from the id and the currently selected path.
 */
internal class RenderWebLambda(
    private val renderedShell: BusinessShellUiState,
    private val secId: String,
    private val shellVm: BusinessShellViewModel,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun invoke() {
        // The match is by id, so if two sections share an id the first wins. Example: secId "crm"
        // missing from sidebarSections yields a section labelled "crm" whose path is the current
        // selectedPath.
        val section = renderedShell.sidebarSections.firstOrNull { it.id == secId }
            ?: SidebarSection(
                id = secId,
                label = secId,
                icon = "📁",
                path = renderedShell.selectedPath
            )
        // A null bootstrap becomes "{}", so the screen always receives a JSON object string, even
        // before the site data has loaded.
        DynamicModuleWebScreen(
            section = section,
            activePath = renderedShell.selectedPath,
            webAppBaseUrl = settings.value.normalizedWebBaseUrl,
            authToken = settings.value.authToken,
            siteId = renderedShell.activeSiteId,
            rawSiteJson = renderedShell.bootstrap?.rawSiteJson ?: "{}",
            userJson = settings.value.resolvedUserJson(),
            onSelectSubPath = { path: String ->
                shellVm.selectSection(
                    sectionId = section.id,
                    path = path
                )
            },
            onSessionExpired = { shellVm.signOut() },
        )
    }
}
