/*
 * Gates every business call on stored credentials before any request goes out. MCP calls use the
 * configuration from businessMcpServer() and stop early when its token is blank. Backend calls
 * read one snapshot of appPrefs.settings and require a sign-in token. Most also require an active
 * site, which stands in when the caller passes a blank siteId. Precondition failures come back as
 * Result.failure with a message for the user rather than being thrown.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.mcp.McpCallResult
import com.velvazo.businesscontrol.data.mcp.McpClient
import com.velvazo.businesscontrol.data.mcp.McpToolDef
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessRepository
    @Inject
    constructor(
        private val backendApi: BusinessBackendApi,
        private val mcpClient: McpClient,
        private val appPrefs: AppPrefs,
        private val json: Json,
    ) {
        // Returns a failure without contacting the server when no MCP key is set; otherwise passes
        // the client's result through unchanged.
        suspend fun discoverMcpTools(): Result<List<McpToolDef>> {
            val cfg = businessMcpServer()
            if (cfg.authToken.isBlank()) {
                return Result.failure(
                    IllegalStateException("Set Business MCP Key (ghs_live_...) in Settings"),
                )
            }
            return mcpClient.discoverTools(cfg)
        }

        suspend fun callMcpTool(
            toolName: String,
            args: JsonObject = buildJsonObject { },
        ): Result<JsonObject> {
            val cfg = businessMcpServer()
            if (cfg.authToken.isBlank()) {
                return Result.failure(
                    IllegalStateException("Set Business MCP Key (ghs_live_...) in Settings"),
                )
            }
            // mapCatching turns a result flagged isError into a failure whose message is the tool
            // text. A JSON array reply such as [1,2] fails the jsonObject cast inside runCatching,
            // so the caller gets {"text":"[1,2]"}.
            return mcpClient.callTool(cfg, toolName, args.toString()).mapCatching { res ->
                if (res.isError) error(res.text)
                // Tool output that is not a JSON object is wrapped as {"text": ...}
                runCatching { json.parseToJsonElement(res.text).jsonObject }.getOrNull()
                    ?: buildJsonObject { put("text", res.text) }
            }
        }

        // Sends argsJson as given and does not inspect isError, so the caller must handle tool
        // errors in the returned McpCallResult.
        suspend fun callMcpToolRaw(
            toolName: String,
            argsJson: String = "{}",
        ): Result<McpCallResult> {
            val cfg = businessMcpServer()
            if (cfg.authToken.isBlank()) {
                return Result.failure(
                    IllegalStateException("Set Business MCP Key (ghs_live_...) in Settings"),
                )
            }
            return mcpClient.callTool(cfg, toolName, argsJson)
        }

        // Checks the token first, then the active site, and hands the block the normalized base
        // URL. The block is not suspend, so it cannot call the suspend backend methods directly.
        private fun withSession(block: (baseUrl: String, token: String, siteId: String) -> Result<JsonObject>): Result<JsonObject> {
            val s = appPrefs.settings.value
            if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
            if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
            return block(s.normalizedApiBaseUrl, s.authToken, s.activeSiteId)
        }

        suspend fun listOrders(siteId: String): Result<JsonObject> {
            // Reads settings once so the token, base URL and active site all come from the same
            // snapshot.
            val s = appPrefs.settings.value
            if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
            // Only a sign-in token is required here. An explicit siteId wins, and a blank one
            // falls back to the active site.
            val site = siteId.ifBlank { s.activeSiteId }
            return backendApi.listOrders(s.normalizedApiBaseUrl, s.authToken, site)
        }

        suspend fun updateOrderStatus(
            siteId: String,
            orderId: String,
            status: String,
        ): Result<JsonObject> {
            val s = appPrefs.settings.value
            if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
            // The active site is required even when an explicit siteId is passed. For example,
            // siteId "s2" with active site "s1" targets "s2", but an unset active site fails
            // first.
            if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
            val site = siteId.ifBlank { s.activeSiteId }
            return backendApi.updateOrderStatus(s.normalizedApiBaseUrl, s.authToken, site, orderId, status)
        }

        suspend fun listOfflineOrders(siteId: String): Result<JsonObject> {
            val s = appPrefs.settings.value
            if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
            if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
            // Uses the same fallback as listOrders, after both the token and active-site checks
            // have passed.
            val site = siteId.ifBlank { s.activeSiteId }
            return backendApi.listOfflineOrders(s.normalizedApiBaseUrl, s.authToken, site)
        }

        suspend fun listProducts(siteId: String): Result<JsonObject> {
            val s = appPrefs.settings.value
            if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
            if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
            // Uses the same checks and fallback as listOfflineOrders, so a blank siteId lists the
            // active business's products.
            val site = siteId.ifBlank { s.activeSiteId }
            return backendApi.listProducts(s.normalizedApiBaseUrl, s.authToken, site)
        }

    }
