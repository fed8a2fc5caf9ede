/*
 * Picks the composable to show for one BusinessScreenState inside an animated content transition.
 * Tabs 1, 2 and 3 show intelligence, chat and settings. Any other tab value shows the shell's
 * selected section, either as a native admin screen opened at a numeric sub-tab index or as the
 * web view. Callbacks passed down write to the caller's mutable states, bottomTab and
 * forceWebForSection, so tab switches and web requests flow through those states.
 */
package com.velvazo.businesscontrol.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.ui.admin.BookingsAdminScreen
import com.velvazo.businesscontrol.ui.admin.CatalogAdminScreen
import com.velvazo.businesscontrol.ui.admin.ContentAdminScreen
import com.velvazo.businesscontrol.ui.admin.FinanceAdminScreen
import com.velvazo.businesscontrol.ui.admin.IntegrationsAdminScreen
import com.velvazo.businesscontrol.ui.admin.OperationsAdminScreen
import com.velvazo.businesscontrol.ui.admin.OrdersAdminScreen
import com.velvazo.businesscontrol.ui.admin.WebsiteStudioScreen
import com.velvazo.businesscontrol.ui.admin.WorkshopAdminScreen
import com.velvazo.businesscontrol.ui.approvals.BusinessAdminControlScreen
import com.velvazo.businesscontrol.ui.chat.AiChatScreen
import com.velvazo.businesscontrol.ui.chat.AiChatViewModel
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardScreen
import com.velvazo.businesscontrol.ui.dashboard.BusinessDashboardViewModel
import com.velvazo.businesscontrol.ui.intelligence.BusinessIntelligenceScreen
import com.velvazo.businesscontrol.ui.settings.SettingsScreen
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel

/**
 * Implemented as a function object with the AnimatedContent content-lambda shape. It keeps State
 * references rather than their values, so settings.value is read at composition time.
 */
internal class BusinessScreenContent(
    private val dashVm: BusinessDashboardViewModel,
    private val onVoiceClick: () -> Unit,
    private val chatVm: AiChatViewModel,
    private val shellVm: BusinessShellViewModel,
    private val activeSite: SiteSummary?,
    private val bottomTab: MutableIntState,
    private val forceWebForSection: MutableState<String?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(screen: BusinessScreenState) {
        // The shell snapshot comes from the screen argument, not from shellVm, so each rendered
        // state draws with the data it was created with.
        val renderedShell = screen.shell
        when (screen.tab) {
            // The third argument moves the bottom bar to tab 3, the settings tab.
            1 -> BusinessIntelligenceScreen(dashVm, onVoiceClick, { bottomTab.intValue = 3 })
            2 -> AiChatScreen(chatVm, onVoiceClick)
            // Sign-out is delegated to the shell view model; this screen holds no session state.
            3 -> SettingsScreen(onSignOut = { shellVm.signOut() })
            else -> {
                // A section id with no branch below falls to the final else and renders the web
                // view.
                val secId = renderedShell.selectedSectionId
                // Native screens call this to ask for the web version of the current section; it
                // stores only the section id.
                val renderWebClick: () -> Unit = { forceWebForSection.value = secId }
                // Built once and reused by the forced-web branch, the workshop tabs without native
                // screens, and unknown sections.
                val renderWeb = RenderWebLambda(renderedShell, secId, shellVm, settings)
                // The current section was switched to its web view
                if (screen.webSection == secId) {
                    renderWeb()
                } else {
                    // Paired ids share one screen but open different sub-tabs: "offline-orders"
                    // opens OrdersAdminScreen at index 1 and "orders" at index 0.
                    when (secId) {
                "dashboard" -> BusinessDashboardScreen(
                    bootstrap = renderedShell.bootstrap,
                    isLoading = renderedShell.isLoading,
                    viewModel = dashVm,
                    onRefresh = { shellVm.loadSitesAndBootstrap() },
                    onVoiceClick = onVoiceClick,
                    onOpenIntelligence = { bottomTab.intValue = 1 },
                    onOpenSettings = { bottomTab.intValue = 3 },
                )
                "orders", "offline-orders" -> OrdersAdminScreen(
                    renderedShell.activeSiteId,
                    if (secId == "offline-orders") 1 else 0,
                    renderWebClick,
                )
                "finance" -> FinanceAdminScreen(renderedShell.activeSiteId, renderWebClick)
                "bookings", "service-bookings" -> BookingsAdminScreen(
                    renderedShell.activeSiteId,
                    if (secId == "service-bookings") 1 else 0,
                    renderWebClick,
                )
                "workshop" -> {
                    // The tab is found by substring match on the path, so "?tab=parts" and
                    // "tab=partsX" both go to the web view.
                    val path = renderedShell.selectedPath
                    // These workshop tabs have no native screen
                    if (path.contains("tab=parts") || path.contains("tab=deliveries") || path.contains("tab=insurance")) {
                        // Parts, deliveries and insurance are checked before the native sub-tabs,
                        // so a path containing one of them always renders the web view.
                        renderWeb()
                    } else WorkshopAdminScreen(
                        renderedShell.activeSiteId,
                        when {
                            // Technicians is tested before quotations, so a path containing both
                            // opens index 1; a path with no recognized tab opens index 0.
                            path.contains("tab=technicians") -> 1
                            path.contains("tab=quotations") -> 2
                            else -> 0
                        },
                        renderWebClick,
                    )
                }
                "website" -> WebsiteStudioScreen(renderedShell.activeSiteId, activeSite, settings.value.normalizedWebBaseUrl, renderWebClick)
                "services" -> CatalogAdminScreen(renderedShell.activeSiteId, 1, renderWebClick)
                "categories" -> ContentAdminScreen(renderedShell.activeSiteId, 1, renderWebClick)
                "faq" -> ContentAdminScreen(renderedShell.activeSiteId, 0, renderWebClick)
                "leads", "ai-automations", "enquiries" -> BusinessAdminControlScreen(renderedShell.activeSiteId)
                "ai-growth" -> BusinessIntelligenceScreen(dashVm, onVoiceClick, { bottomTab.intValue = 3 })
                "staff" -> OperationsAdminScreen(renderedShell.activeSiteId, 1, renderWebClick)
                "tasks" -> OperationsAdminScreen(renderedShell.activeSiteId, 0, renderWebClick)
                "coupons" -> OperationsAdminScreen(renderedShell.activeSiteId, 3, renderWebClick)
                "reviews" -> OperationsAdminScreen(renderedShell.activeSiteId, 2, renderWebClick)
                "notifications" -> OperationsAdminScreen(renderedShell.activeSiteId, 4, renderWebClick)
                "integrations" -> IntegrationsAdminScreen(renderedShell.activeSiteId, renderWebClick)
                "products", "inventory" -> CatalogAdminScreen(renderedShell.activeSiteId, 0, renderWebClick)
                else -> renderWeb()
                    }
                }
            }
        }
    }
}
