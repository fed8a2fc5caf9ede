/*
 * Lays out the Scaffold body within its inner padding as a Box holding an animated screen switcher
 * with a full-screen loader drawn over it. Each composition snapshots the bottom tab, shell state
 * and forced web section into a BusinessScreenState that AnimatedContent animates toward.
 * ScreenTransitionContent draws whichever target is current, using the captured view models and
 * settings. The same mutable tab and forced-section states are read here and also passed down to
 * that content.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.ui.chat.AiChatViewModel
import com.velvazo.businesscontrol.ui.common.BrandLoader
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessShellUiState
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel

/**
 * Body of the shell Scaffold: an animated switch between screens,
 * plus the brand loader while the first bootstrap is loading.
 */
internal class BusinessOwnerAppShellContent(
    private val bottomTab: MutableIntState,
    private val shellState: State<BusinessShellUiState>,
    private val forceWebForSection: MutableState<String?>,
    private val dashVm: BusinessDashboardViewModel,
    private val onVoiceClick: () -> Unit,
    private val chatVm: AiChatViewModel,
    private val shellVm: BusinessShellViewModel,
    private val activeSite: SiteSummary?,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        val `$composer` = currentComposer
        val `$changed` = 0
        sourceInformation(`$composer`, "C288@12994L8669:MainActivity.kt#40gq4q")
        // The dirty bits start as the caller's change bits and are widened by this call's own
        // check of innerPadding.
        var `$dirty` = `$changed`
        // When the padding bits under mask 6 are zero, the caller gave no answer, so the composer
        // compares innerPadding itself: 4 means changed, 2 means same.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(innerPadding)) 4 else 2
        }
        // Mask 19 keeps the padding bits plus bits 1 and 16. Example: dirty 18 on a skipping
        // composer reuses the old output, while dirty 20 (padding changed) masks to 16 and reruns
        // the body.
        if ((`$dirty` and 19) == 18 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1538564833, `$dirty`, -1,
                    "com.velvazo.businesscontrol.ui.BusinessOwnerAppShell.<anonymous>.<anonymous> (MainActivity.kt:288)"
                )
            }
            // Padding is applied before fillMaxSize, so the Box fills only the area left inside
            // the Scaffold's bars.
            Box(
                modifier = androidx.compose.ui.Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Other shell fields such as isLoading also change targetState, but because
                // contentKey ignores them they update the current screen without a transition.
                // With it / 16, a 1600 px wide screen starts the slide 100 px to the right.
                // ScreenTransitionContent gets 0 change bits, so it compares all its inputs
                // itself.
                AnimatedContent(
                    targetState = BusinessScreenState(
                        tab = bottomTab.intValue,
                        shell = shellState.value,
                        webSection = forceWebForSection.value,
                    ),
                    // Fade in with a short horizontal slide, fade out.
                    transitionSpec = {
                        (fadeIn(animationSpec = tween(220)) +
                            slideInHorizontally(animationSpec = tween(220)) { it / 16 }) togetherWith
                            fadeOut(animationSpec = tween(180))
                    },
                    label = "screen_transition",
                    // A new transition runs when tab, section, forced web section or site changes.
                    contentKey = {
                        listOf(it.tab, it.shell.selectedSectionId, it.webSection, it.shell.activeSiteId)
                    }) { target: BusinessScreenState ->
                    with(BusinessScreenContent(
                        dashVm = dashVm,
                        onVoiceClick = onVoiceClick,
                        chatVm = chatVm,
                        shellVm = shellVm,
                        activeSite = activeSite,
                        bottomTab = bottomTab,
                        forceWebForSection = forceWebForSection,
                        settings = settings,
                    )) { invoke(target) }
                }
                // Loader only while the first bootstrap is missing, and never in MCP-only mode.
                if (shellState.value.isLoading &&
                    shellState.value.bootstrap == null &&
                    !settings.value.mcpOnlyMode
                ) {
                    // Because it is placed after AnimatedContent in the same Box, the loader is
                    // drawn on top of the screen.
                    BrandLoader(message = "Loading your business workspace...", fullScreen = true)
                }
            }
            // This is reached only in the non-skipping branch, so it pairs with the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
