/*
 * Shows the Compose UI: it reads the settings from the injected preferences as Compose state,
 * picks the theme mode from them, and passes the same settings to the main content. A change in
 * settings therefore recomposes both the theme and the content.
 */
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
import android.os.Bundle
import android.speech.RecognizerIntent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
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
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.ui.auth.LoginScreen
import com.velvazo.businesscontrol.ui.chat.AiChatViewModel
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessShellUiState
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessSidebarDrawer
import com.velvazo.businesscontrol.ui.theme.GetHubBusinessTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt sets this field during super.onCreate, so it must not be read before that call.
     */
    @Inject lateinit var appPrefs: AppPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val settings by appPrefs.settings.collectAsState()
            GetHubBusinessTheme(themeMode = settings.themeMode) {
                MainContent(settings)
            }
        }
    }
}

@Composable
fun BusinessOwnerAppShell(
    shellVm: BusinessShellViewModel = hiltViewModel(),
    dashVm: BusinessDashboardViewModel = hiltViewModel(),
    chatVm: AiChatViewModel = hiltViewModel(),
) {
    val shellStateHolder = shellVm.state.collectAsState()
    val settingsHolder = shellVm.settings.collectAsState()
    val shellState by shellStateHolder
    val settings by settingsHolder
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val snackbarHost = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Tab index set by the callbacks here: 0 after a site or section pick, 2 for chat or a spoken
    // query, 3 for settings. It uses remember rather than rememberSaveable, so it survives
    // recomposition but returns to 0 on configuration change.
    val bottomTabHolder = remember { mutableIntStateOf(0) }
    var bottomTab by bottomTabHolder
    // Reset to null whenever a site or section is picked, then handed to ShellContent.
    val forceWebHolder = remember { mutableStateOf<String?>(null) }
    var forceWebForSection by forceWebHolder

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
            scope.launch { showVoiceUnavailableSnackbar(snackbarHost) }
        }
    }

    // On grant it goes straight to the recognizer; on denial it shows a snackbar and nothing is
    // recorded.
    val audioPermLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) launchVoiceRecognizer()
            else scope.launch { showAudioPermissionSnackbar(snackbarHost) }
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
                sidebarSections = shellState.sidebarSections,
                selectedSectionId = shellState.selectedSectionId,
                selectedPath = shellState.selectedPath,
                onSelectSite = { siteId ->
                    shellVm.selectSite(siteId)
                    forceWebForSection = null
                    bottomTab = 0
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onSelectSection = { sectionId, path ->
                    shellVm.selectSection(sectionId, path)
                    forceWebForSection = null
                    bottomTab = 0
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onOpenAiChat = {
                    bottomTab = 2
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onOpenSettings = {
                    bottomTab = 3
                    scope.launch { closeDrawerAfterNavigation(drawerState) }
                },
                onSignOut = {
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
            bottomBar = { ShellBottomBar(bottomTabHolder) },
        ) { padding ->
            BusinessOwnerAppShellContent(
                bottomTab = bottomTabHolder,
                shellState = shellStateHolder,
                forceWebForSection = forceWebHolder,
                dashVm = dashVm,
                onVoiceClick = ::onVoiceClick,
                chatVm = chatVm,
                shellVm = shellVm,
                activeSite = activeSite,
                settings = settingsHolder,
            ).invoke(padding)
        }
    }
}

/** The login screen until a session exists (token, or MCP key in MCP-only mode), then the shell. */
@Composable
fun MainContent(settings: AppSettings) {
    if (settings.hasSession) BusinessOwnerAppShell() else LoginScreen()
}

@Composable
internal fun ShellSnackbarHost(hostState: SnackbarHostState) {
    SnackbarHost(hostState)
}

/**
 * Show a brief snackbar when voice input is unavailable.
 */
suspend fun showVoiceUnavailableSnackbar(snackbarHost: SnackbarHostState) {
    // Suspends until the snackbar is dismissed, so callers must launch it in a coroutine.
    snackbarHost.showSnackbar("Voice input unavailable on this device")
}

internal suspend fun closeDrawerAfterNavigation(drawerState: DrawerState) {
    drawerState.close()
}

private val shellTabs = listOf(
    "Home" to Icons.Default.Home,
    "Insights" to Icons.Default.AutoAwesome,
    "AI Chat" to Icons.Default.Chat,
    "Settings" to Icons.Default.Settings,
)

/** The drawer button, the active site (or the tab) as title, voice input and a refresh. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ShellTopBar(
    activeSite: SiteSummary?,
    shellState: BusinessShellUiState,
    bottomTab: Int,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onVoiceClick: () -> Unit,
    shellVm: BusinessShellViewModel,
    dashVm: BusinessDashboardViewModel,
) {
    TopAppBar(
        title = {
            Column(verticalArrangement = Arrangement.Center) {
                Text(activeSite?.name ?: "My Business", style = MaterialTheme.typography.titleMedium)
                val sub = if (bottomTab == 0) shellState.sidebarSections.firstOrNull { it.id == shellState.selectedSectionId }?.label
                else shellTabs[bottomTab].first
                if (!sub.isNullOrBlank()) Text(sub, style = MaterialTheme.typography.labelSmall)
            }
        },
        navigationIcon = {
            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                Icon(Icons.Default.Menu, contentDescription = "Open menu")
            }
        },
        actions = {
            IconButton(onClick = onVoiceClick) { Icon(Icons.Default.Mic, contentDescription = "Voice command") }
            IconButton(onClick = {
                shellVm.loadSitesAndBootstrap()
                dashVm.refreshMcp()
            }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
        },
    )
}

/** Home, insights, chat and settings tabs; picking one sets the shared tab state. */
@Composable
internal fun ShellBottomBar(bottomTab: MutableIntState) {
    NavigationBar {
        shellTabs.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = bottomTab.intValue == index,
                onClick = { bottomTab.intValue = index },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
            )
        }
    }
}
