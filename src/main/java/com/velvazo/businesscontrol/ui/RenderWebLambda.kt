/*
 * Draws the web module for one section id, reading section, path, site and bootstrap from a
 * captured shell state and the base URL, token and user JSON from the settings state. Invoke may
 * skip entirely when the composer reports unchanged inputs. Otherwise it resolves the section and
 * passes everything to DynamicModuleWebScreen, along with two cached callbacks that route
 * navigation and sign-out back into the shell view model.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.cache
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
        val `$composer` = currentComposer
        val `$changed` = 0
        sourceInformation(
            `$composer`,
            "C328@15415L47,329@15519L21,320@14813L762:MainActivity.kt#40gq4q"
        )
        // A masked value of 2 means the caller marked its inputs as unchanged; together with a
        // skipping composer, the previous output is reused and nothing below runs.
        if ((`$changed` and 3) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        // Trace events are emitted only while a trace is being recorded, and the start here is
        // paired with the end after the screen call.
        if (isTraceInProgress()) {
            traceEventStart(
                1128937666, `$changed`, -1,
                "com.velvazo.businesscontrol.ui.BusinessOwnerAppShell.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:318)"
            )
        }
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
            // Remembered per view model and section: navigates within the section.
            onSelectSubPath = `$composer`.cache(
                `$composer`.changedInstance(shellVm) or `$composer`.changedInstance(section)
            ) {
                { path: String ->
                    shellVm.selectSection(
                        sectionId = section.id,
                        path = path
                    )
                }
            },
            onSessionExpired = `$composer`.cache(`$composer`.changedInstance(shellVm)) { { shellVm.signOut() } },
        )
        // Closes the trace section opened before the section lookup.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
