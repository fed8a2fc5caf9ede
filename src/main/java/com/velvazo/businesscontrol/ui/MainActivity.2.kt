/*
 * Builds the business owner's top-level screen: a modal drawer of sites and sidebar sections
 * around a scaffold with a top bar, bottom bar, snackbar host and content. The shell view model's
 * state and settings flows are collected and passed down, and the local bottomTab and
 * forceWebForSection values decide what the content shows. Voice input checks the audio
 * permission, then starts the speech recognizer, then sends the first transcript to the chat view
 * model and switches to tab 2. Drawer callbacks update the shell view model, reset the local
 * values and close the drawer in a coroutine.
 */
package com.velvazo.businesscontrol.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.LaunchedEffect
import com.velvazo.businesscontrol.ui.chat.AiChatViewModel
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessSidebarDrawer
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import kotlinx.coroutines.launch

@Composable
fun BusinessOwnerAppShell(
    shellVm: BusinessShellViewModel = hiltViewModel(),
    dashVm: BusinessDashboardViewModel = hiltViewModel(),
    chatVm: AiChatViewModel = hiltViewModel(),
) {
    val shellState by shellVm.state.collectAsState()
    val settings by shellVm.settings.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val snackbarHost = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Tab index set by the callbacks here: 0 after a site or section pick, 2 for chat or a spoken
    // query, 3 for settings. It uses remember rather than rememberSaveable, so it survives
    // recomposition but returns to 0 on configuration change.
    var bottomTab by remember { mutableIntStateOf(0) }
    // Reset to null whenever a site or section is picked, then handed to ShellContent.
    var forceWebForSection by remember { mutableStateOf<String?>(null) }

    // Reload sites whenever the auth token or MCP-only mode changes.
    LaunchedEffect(settings.authToken, settings.mcpOnlyMode) { shellVm.loadSitesAndBootstrap() }

    // A cancelled recognition, or a result with no transcript list, ends without effect. For
    // example, a first result of "  show stock " is trimmed to "show stock", moves to the chat tab
    // and is sent. A transcript that is blank after trimming sends nothing.
    val speechLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
            val spoken =
                result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.trim()
                    ?: return@rememberLauncherForActivityResult
            if (spoken.isNotBlank()) {
                bottomTab = 2
                chatVm.sendQuery(spoken)
            }
        }

    // Builds a free-form recognition intent with a prompt. The launch can throw, for example when
    // no activity handles the action. Any throwable becomes a snackbar, shown inside a coroutine
    // because showing a snackbar suspends.
    fun launchVoiceRecognizer() {
        val speechIntent =
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                )
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask about sales, stock, leads or approvals...")
            }
        try {
            speechLauncher.launch(speechIntent)
        } catch (error: Throwable) {
            scope.launch { showVoiceRecognizerError(snackbarHost) }
        }
    }

    // On grant it goes straight to the recognizer; on denial it shows a snackbar and nothing is
    // recorded.
    val audioPermLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) launchVoiceRecognizer()
            else scope.launch { showAudioPermissionDenied(snackbarHost) }
        }

    // Checks RECORD_AUDIO first, so the system permission dialog only appears when access is not
    // yet granted. Both branches end in launchVoiceRecognizer once permission exists.
    fun onVoiceClick() {
        val hasAudio =
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        if (hasAudio) launchVoiceRecognizer()
        else audioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    // Prefer the bootstrapped site; otherwise fall back to the site matching the active id.
    val activeSite =
        shellState.bootstrap?.site ?: shellState.sites.find { it.id == shellState.activeSiteId }

    // Site and section picks both clear forceWebForSection and return to tab 0, so the new
    // selection shows in the main content. Logout launches the drawer close and calls signOut at
    // once, without waiting for the close animation, because launch returns immediately.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            BusinessSidebarDrawer(
                sites = shellState.sites,
                activeSite = activeSite,
                sections = shellState.sidebarSections,
                selectedSectionId = shellState.selectedSectionId,
                selectedPath = shellState.selectedPath,
                onSiteSelected = { siteId ->
                    shellVm.selectSite(siteId)
                    forceWebForSection = null
                    bottomTab = 0
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onSectionSelected = { sectionId, path ->
                    shellVm.selectSection(sectionId, path)
                    forceWebForSection = null
                    bottomTab = 0
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onAiChat = {
                    bottomTab = 2
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onSettings = {
                    bottomTab = 3
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onLogout = {
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                    shellVm.signOut()
                },
            )
        },
    ) {
        // onVoiceClick reaches the top bar as a lambda and the content as a function reference.
        // Both lead to the same permission-then-recognizer path.
        Scaffold(
            snackbarHost = { ShellSnackbarHost(snackbarHost) },
            topBar = {
                ShellTopBar(
                    activeSite = activeSite,
                    shellState = shellState,
                    bottomTab = bottomTab,
                    scope = scope,
                    drawerState = drawerState,
                    onVoiceClick = { onVoiceClick() },
                    shellVm = shellVm,
                    dashVm = dashVm,
                )
            },
            bottomBar = { ShellBottomBar(bottomTab) },
        ) { padding ->
            ShellContent(
                padding = padding,
                bottomTab = bottomTab,
                shellState = shellState,
                forceWebForSection = forceWebForSection,
                dashVm = dashVm,
                onVoiceClick = ::onVoiceClick,
                chatVm = chatVm,
                shellVm = shellVm,
                activeSite = activeSite,
                settings = settings,
            )
        }
    }
}
