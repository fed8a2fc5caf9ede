/*
 * Reads the latest settings snapshot from AppPrefs on every call and sends work either to the
 * business backend API or to the business MCP server. Login gets a token, then the profile and
 * site list, and stores them together as a session. The other backend calls depend on that stored
 * token and return an IllegalStateException failure before any request when it is blank. Listing
 * approvals falls back to an MCP tool when there is no session or site, but deciding one requires
 * both.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.mcp.McpClient
import com.velvazo.businesscontrol.data.mcp.McpServerConfig
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.model.UserProfile
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val mcpClient: McpClient,
    private val appPrefs: AppPrefs,
    private val json: Json,
) {
    /**
     * The config is rebuilt from current settings on each call, so a changed MCP URL or key
     * applies to the next tool call.
     */
    fun businessMcpServer(): McpServerConfig {
        val settings = appPrefs.settings.value
        return McpServerConfig(
            id = "business",
            displayName = "GetHub Business MCP",
            url = settings.businessMcpUrl,
            apiKey = settings.businessMcpKey,
        )
    }

    /**
     * Only the structuredContent of a successful result is returned; a failure from the client
     * passes through unchanged via map.
     */
    suspend fun callMcpTool(toolName: String, args: JsonObject): Result<JsonObject> =
        mcpClient.callTool(businessMcpServer(), toolName, args).map { it.structuredContent }

    fun isSignedIn(): Boolean = appPrefs.settings.value.authToken.isNotBlank()

    fun signOut() = appPrefs.clearAuth()

    suspend fun loginAndLoadSites(email: String, password: String): Result<List<SiteSummary>> {
        val settings = appPrefs.settings.value
        val apiBase = settings.normalizedApiBaseUrl
        // Only a login failure aborts; a failed profile or site fetch still leads to a saved
        // session.
        val token = backendApi.login(apiBase, email, password).getOrElse { return Result.failure(it) }
        val profile = backendApi.getProfile(apiBase, token).getOrNull()
        // A failed site fetch is treated as having no sites, so no site ends up selected.
        val sites = backendApi.getUserSites(apiBase, token).getOrElse { emptyList() }
        // The first site is preselected: for sites [A, B], A's id is stored.
        val selectedSiteId = sites.firstOrNull()?.id.orEmpty()
        appPrefs.saveSession(
            token = token,
            userEmail = profile?.email?.takeIf { it.isNotBlank() } ?: email,
            userName = profile?.name.orEmpty(),
            profileJson = profile?.rawJson.orEmpty(),
            selectedSiteId = selectedSiteId,
        )
        return Result.success(sites)
    }

    suspend fun getProfile(): Result<UserProfile> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Not signed in"))
        return backendApi.getProfile(settings.normalizedApiBaseUrl, settings.authToken)
    }

    suspend fun getUserSites(): Result<List<SiteSummary>> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Not signed in"))
        return backendApi.getUserSites(settings.normalizedApiBaseUrl, settings.authToken)
    }

    suspend fun getSiteBootstrap(siteId: String): Result<SiteBootstrap> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Not signed in"))
        // The token is checked first, so a signed-out user sees "Not signed in" even when no site
        // is given.
        if (siteId.isBlank()) return Result.failure(IllegalStateException("No business selected"))
        return backendApi.getSiteBootstrap(settings.normalizedApiBaseUrl, settings.authToken, siteId)
    }

    suspend fun listApprovals(siteId: String, status: String = "pending"): Result<JsonObject> {
        val settings = appPrefs.settings.value
        // Without a session or a selected site, suggestions come from the MCP server instead.
        return if (settings.authToken.isNotBlank() && siteId.isNotBlank()) {
            backendApi.listApprovals(settings.normalizedApiBaseUrl, settings.authToken, siteId, status)
        } else {
            // The tool arguments carry only the status, not the site id.
            callMcpTool(
                "list_suggestions",
                buildJsonObject { put("status", status) },
            )
        }
    }

    suspend fun decideApproval(siteId: String, approvalId: String, approve: Boolean): Result<String> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner to approve or reject suggestions"))
        }
        if (siteId.isBlank()) return Result.failure(IllegalStateException("No business selected"))
        // The approve flag picks between approving (true) and rejecting (false) the suggestion.
        return backendApi.decideApproval(
            settings.normalizedApiBaseUrl,
            settings.authToken,
            siteId,
            approvalId,
            approve,
        )
    }
}
