/*
 * Lays out the Scaffold body within its inner padding as a Box holding an animated screen switcher
 * with a full-screen loader drawn over it. Each composition snapshots the bottom tab, shell state
 * and forced web section into a BusinessScreenState that AnimatedContent animates toward.
 * BusinessScreenContent draws whichever target is current, using the captured view models and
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
        // Padding is applied before fillMaxSize, so the Box fills only the area left inside
        // the Scaffold's bars.
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Other shell fields such as isLoading also change targetState, but because
            // contentKey ignores them they update the current screen without a transition.
            // With it / 16, a 1600 px wide screen starts the slide 100 px to the right.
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
    }
}
