/*
 * Reads the latest settings snapshot from AppPrefs on every call and sends work either to the
 * business backend API or to the business MCP server. Login gets a token, then the profile and
 * site list, and stores them together as a session. The other backend calls depend on that stored
 * token and return an IllegalStateException failure before any request when it is blank. Listing
 * approvals falls back to an MCP tool when there is no session or site, but deciding one requires
 * both.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.mcp.McpCallResult
import com.velvazo.businesscontrol.data.mcp.McpClient
import com.velvazo.businesscontrol.data.mcp.McpServerConfig
import com.velvazo.businesscontrol.data.mcp.McpToolDef
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.model.UserProfile
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
            name = "GetHub Business MCP",
            url = settings.businessMcpUrl,
            authToken = settings.businessMcpKey,
        )
    }

    fun isSignedIn(): Boolean = appPrefs.settings.value.authToken.isNotBlank()

    fun signOut() = appPrefs.clearSession()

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
            authToken = token,
            userEmail = profile?.email?.takeIf { it.isNotBlank() } ?: email,
            userName = profile?.name.orEmpty(),
            userJson = profile?.rawJson.orEmpty(),
            activeSiteId = selectedSiteId,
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

    /*
     * Gates every business call on stored credentials before any request goes out. MCP calls use the
     * configuration from businessMcpServer() and stop early when its token is blank. Backend calls
     * read one snapshot of appPrefs.settings and require a sign-in token. Most also require an active
     * site, which stands in when the caller passes a blank siteId. Precondition failures come back as
     * Result.failure with a message for the user rather than being thrown.
     */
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


    /*
     * Wraps backend calls for creating, updating and deleting products and services, and for listing
     * services. Each method takes one read of the app settings and checks them. If a check fails, it
     * returns a failed Result with an IllegalStateException and sends no request. Otherwise it passes
     * the normalized base URL, auth token and resolved site id to BusinessBackendApi and returns that
     * call's Result<JsonObject> unchanged. The class keeps no state of its own between calls.
     */
    // Each call needs a signed-in owner and an active business; a blank siteId falls back to the active business.
    // ── Products ───────────────────────────────────────────────────────────────

    suspend fun createProduct(
        siteId:     String,
        name:       String,
        price:      Double,
        stock:      Int,
        desc:       String,
        categoryId: String,
        sku:        String,
        status:     String
    ): Result<JsonObject> {
        // Reads the settings once, so the checks and the request all use the same values.
        val s = appPrefs.settings.value
        // The token is checked first, so when both the token and the active business are blank,
        // the caller gets the sign-in message.
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // An explicit siteId does not skip this check; with no active business, every call fails
        // here.
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // For example, a siteId of "" with an activeSiteId of "shop1" gives "shop1", while "shop2"
        // is kept as is and is not compared with the active business.
        val sid = siteId.ifBlank { s.activeSiteId }
        // Arguments are passed by position in the order desc, categoryId, sku, status, which must
        // match this API method's parameter order.
        return backendApi.createProduct(s.normalizedApiBaseUrl, s.authToken, sid, name, price, stock, desc, categoryId, sku, status)
    }

    /**
     * Optional fields the caller leaves out are still sent, as empty strings and a status of
     * "active".
     */
    suspend fun updateProduct(
        siteId:    String,
        productId: String,
        name:      String,
        price:     Double,
        stock:     Int,
        categoryId: String = "",
        sku:        String = "",
        desc:       String = "",
        status:     String = "active"
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // The order here is categoryId, sku, desc, status, which differs from createProduct, so
        // each call must follow its own API method's signature.
        return backendApi.updateProduct(s.normalizedApiBaseUrl, s.authToken, sid, productId, name, price, stock, categoryId, sku, desc, status)
    }

    suspend fun deleteProduct(siteId: String, productId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Only the ids are sent, after the same checks that writes go through.
        return backendApi.deleteProduct(s.normalizedApiBaseUrl, s.authToken, sid, productId)
    }

    // ── Services ───────────────────────────────────────────────────────────────

    suspend fun listServices(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Listing still requires a signed-in owner and an active business, even though it only
        // reads data.
        return backendApi.listServices(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * desc defaults to an empty string, so callers may leave it out.
     */
    suspend fun createService(
        siteId:          String,
        name:            String,
        price:           Double,
        durationMinutes: Int,
        desc:            String = ""
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.createService(s.normalizedApiBaseUrl, s.authToken, sid, name, price, durationMinutes, desc)
    }

    suspend fun updateService(
        siteId:          String,
        serviceId:       String,
        name:            String,
        price:           Double,
        durationMinutes: Int,
        desc:            String = ""
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Name, price, duration and desc are all sent together, and a desc the caller leaves out
        // goes as an empty string.
        return backendApi.updateService(s.normalizedApiBaseUrl, s.authToken, sid, serviceId, name, price, durationMinutes, desc)
    }

    suspend fun deleteService(siteId: String, serviceId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // The same checks apply as in deleteProduct, and a blank siteId resolves to the active
        // business in the same way.
        return backendApi.deleteService(s.normalizedApiBaseUrl, s.authToken, sid, serviceId)
    }

    /*
     * Guards each backend booking and lead call with the saved settings. Every method reads one
     * snapshot of AppPrefs settings, fails with IllegalStateException when the auth token or active
     * site id is blank, and otherwise forwards the call with the normalized base URL and bearer token.
     * A blank siteId argument is replaced by the active site id. Local check failures and the
     * backend's own Result<JsonObject> reach callers the same way.
     */
    /**
     * Holds no state of its own beyond the injected API and prefs, so the one shared instance reads
     * fresh settings on every call.
     */
    suspend fun listBookings(siteId: String): Result<JsonObject> {
        // The settings are read once, so both checks and the request use the same token and site
        // even if the settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so a signed-out user with no site selected gets
        // the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // An active site is required even when the caller names one: siteId "s2" with activeSiteId
        // "" still fails, while siteId "" with activeSiteId "s1" sends "s1".
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listBookings(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    /**
     * The status string is passed through unchecked, so the backend alone decides which values it
     * accepts.
     */
    suspend fun updateBookingStatus(siteId: String, bookingId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateBookingStatus(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            bookingId = bookingId,
            status = status,
        )
    }

    /**
     * Uses the same guard order and site fallback as listBookings, but calls the service-booking
     * endpoint.
     */
    suspend fun listServiceBookings(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listServiceBookings(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
        )
    }

    /**
     * Mirrors updateBookingStatus for service bookings, with bookingId and status forwarded
     * without any check.
     */
    suspend fun updateServiceBookingStatus(siteId: String, bookingId: String, status: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateServiceBookingStatus(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            bookingId = bookingId,
            status = status,
        )
    }

    /**
     * Forwards the lead list request once the token and active-site checks pass.
     */
    suspend fun listLeadsRest(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listLeads(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
        )
    }

    /**
     * The name, phone, email and msg fields are forwarded as given, including blank ones, because
     * this method does no field validation.
     */
    suspend fun createLeadRest(siteId: String, name: String, phone: String, email: String, msg: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.createLead(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            name = name, phone = phone, email = email, message = msg,
        )
    }

    /**
     * Every optional field defaults to an empty string and is sent as given. This method does not
     * drop blank fields, so a caller that sets only status still passes empty values for the
     * others.
     */
    suspend fun updateLeadRest(
        siteId: String, leadId: String,
        status: String = "", priority: String = "",
        name: String = "", phone: String = "", email: String = "", company: String = "", note: String = "",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateLead(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            leadId = leadId,
            status = status, priority = priority, name = name, phone = phone, email = email, company = company, note = note,
        )
    }

    /*
     * Gates each backend call for leads, finance entries and tasks on the stored sign-in and business
     * selection, then forwards it to the backend API. Every method reads the current settings from
     * AppPrefs and returns a failed Result if the auth token or active site is blank. Otherwise it
     * passes the normalized base URL, token and resolved site id on, and returns the API's Result
     * unchanged.
     */
    suspend fun deleteLeadRest(siteId: String, leadId: String): Result<JsonObject> {
        // Reading .value once means the token, site and URL all come from the same snapshot, even
        // if settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so when both are blank the caller sees the sign-in
        // message; failures come back as a Result rather than being thrown.
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active site must be set even when an explicit siteId is passed, because this check
        // ignores the argument.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // A blank siteId falls back to the active site: passing "" with activeSiteId "s1" targets
        // s1, while passing "s2" targets s2 whatever the selection.
        return backendApi.deleteLead(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, leadId)
    }

    suspend fun analyzeLeadRest(siteId: String, leadId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.analyzeLead(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, leadId)
    }

    /** The backend holds the Dropbox link, so the app only asks it to import the contact files. */
    suspend fun importLeadsFromDropbox(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.importLeadsFromDropbox(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    suspend fun getFinanceSummary(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.getFinanceSummary(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * paymentMethod defaults to "upi", and partyName and notes default to empty strings; amount is
     * passed through without any check here.
     */
    suspend fun addFinanceEntry(
        siteId: String, type: String, title: String, amount: Double, category: String,
        paymentMethod: String = "upi", partyName: String = "", notes: String = "",
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.addFinanceEntry(
            settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId },
            type, title, amount, category, paymentMethod, partyName, notes,
        )
    }

    /**
     * Takes the same fields as addFinanceEntry plus entryId, which follows the site id in the API
     * argument order.
     */
    suspend fun updateFinanceEntry(
        siteId: String, entryId: String, type: String, title: String, amount: Double, category: String,
        paymentMethod: String = "upi", partyName: String = "", notes: String = "",
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateFinanceEntry(
            settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId },
            entryId, type, title, amount, category, paymentMethod, partyName, notes,
        )
    }

    suspend fun deleteFinanceEntry(siteId: String, entryId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.deleteFinanceEntry(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, entryId)
    }

    suspend fun listTasks(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listTasks(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }


    /*
     * Wraps the owner-side staff and task calls to the backend, adding the stored credentials and site
     * to each request. Every method takes one snapshot of the app settings and turns a missing token
     * or missing active site into a failed Result without touching the network. Otherwise it forwards
     * its arguments to the matching BusinessBackendApi method with the normalized base URL and token,
     * and returns that call's Result unchanged. The class holds no state of its own between calls
     * beyond its two injected dependencies.
     */
    // Each call needs a signed-in owner and an active business; a blank siteId falls back to the
    // active site from the stored settings.
    /**
     * Omitted phone, email and bio are sent as empty strings, and active defaults to true, so a
     * bare call creates an active staff member.
     */
    suspend fun createStaff(
        siteId: String, name: String, role: String,
        phone: String = "", email: String = "", bio: String = "", active: Boolean = true
    ): Result<JsonObject> {
        // Reading the settings once into a local keeps the token, site and base URL of this call
        // consistent even if the stored settings change while the request is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so when both are missing the caller gets the
        // sign-in message, not the select-business one.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // This check runs even when the caller passes an explicit siteId: with activeSiteId blank,
        // a call with siteId "s2" still fails here.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createStaff(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            name = name,
            role = role,
            phone = phone,
            email = email,
            bio = bio,
            active = active
        )
    }

    /**
     * Only name, role, bio and active are forwarded along with the ids; contact fields cannot be
     * changed through this method.
     */
    suspend fun updateStaff(
        siteId: String, staffId: String, name: String, role: String,
        bio: String = "", active: Boolean = true
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateStaff(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            staffId = staffId,
            name = name,
            role = role,
            bio = bio,
            active = active
        )
    }

    /**
     * Returns the backend's JSON as is; any shaping of the staff list is left to the caller.
     */
    suspend fun listStaff(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listStaff(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * An omitted description is sent as an empty string.
     */
    suspend fun createTask(siteId: String, title: String, priority: String, description: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createTask(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            title = title,
            priority = priority,
            description = description
        )
    }

    /**
     * Sends the full set of editable task fields, including status, in one request.
     */
    suspend fun updateTask(siteId: String, taskId: String, title: String, priority: String, status: String, description: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateTask(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId,
            title = title,
            priority = priority,
            status = status,
            description = description
        )
    }

    /**
     * Changes only the status, leaving the task's other fields out of the request, unlike
     * updateTask.
     */
    suspend fun updateTaskStatus(siteId: String, taskId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateTaskStatus(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId,
            status = status
        )
    }

    /**
     * The backend's response is returned even on deletion, so callers read success or failure from
     * the Result.
     */
    suspend fun deleteTask(siteId: String, taskId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteTask(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId
        )
    }

    /*
     * Guards and forwards coupon, review and staff requests to BusinessBackendApi. Each suspend method
     * reads one snapshot of the stored settings from AppPrefs. If there is no auth token or no active
     * site id, it returns a failed Result holding an IllegalStateException. Otherwise it passes the
     * normalized base URL, the token, the resolved site id and its own arguments to the matching
     * backend call, and returns that call's Result as is. The repository holds no state of its own, so
     * its methods can be called in any order.
     */
    /**
     * Coupon, review and staff calls. Each of them checks the signed-in session and the
     * active business before forwarding the request to the backend API.
     */

    suspend fun deleteStaff(siteId: String, staffId: String): Result<JsonObject> {
        // Reading the value once keeps the token, base URL and fallback site id from one snapshot,
        // even if the settings change while the call suspends.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so with neither set the caller gets the sign-in
        // message.
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // This looks only at the stored active site, not the argument, so a business must be
        // selected even when the caller passes a non-blank siteId.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // For example, siteId "" with activeSiteId "s1" deletes on site "s1", while siteId "s2"
        // targets "s2" whatever the active one is.
        return backendApi.deleteStaff(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, staffId)
    }

    suspend fun listReviews(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listReviews(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * The status string is forwarded exactly as given; this method does not check its value.
     */
    suspend fun moderateReview(siteId: String, reviewId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.moderateReview(
            settings.normalizedApiBaseUrl,
            settings.authToken,
            siteId.ifBlank { settings.activeSiteId },
            reviewId,
            status
        )
    }

    suspend fun deleteReview(siteId: String, reviewId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.deleteReview(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, reviewId)
    }

    /**
     * A blank siteId lists the coupons of the active site, following the same fallback as the
     * other calls.
     */
    suspend fun listCoupons(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listCoupons(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * When the caller omits them, minOrder is sent as 0.0, description as an empty string and
     * active as true; value and minOrder are not range-checked here.
     */
    suspend fun createCoupon(siteId: String, code: String, discountType: String, value: Double, minOrder: Double = 0.0, description: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.createCoupon(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, code, discountType, value, minOrder, description, active)
    }

    /**
     * Every field is sent on each update, so an omitted optional argument goes out as its default
     * (0.0, "" or true), not as the coupon's current value.
     */
    suspend fun updateCoupon(siteId: String, couponId: String, code: String, discountType: String, value: Double, minOrder: Double = 0.0, description: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateCoupon(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, couponId, code, discountType, value, minOrder, description, active)
    }


    /*
     * Wraps each backend call in the same guard. It reads the current settings once and returns a
     * failed Result without contacting the backend if the session token or the active site is blank.
     * Otherwise it forwards the base URL, the token, the resolved site id and the call's own arguments
     * to BusinessBackendApi. No state is kept between calls, and whatever Result the backend produces
     * is returned unchanged.
     */
    /*
     * This file shows part of the BusinessRepository class: the calls that delete
     * coupons, read the notifications feed and integrations, revoke API keys and
     * manage webhooks against the business backend, each resolving the signed-in
     * settings and the site first.
    *
     * Members used here, declared in other parts of the class:
     *   suspend fun createAndBindMcpKey(siteId: String, name: String = "GetHub Mobile Control"): Result<String>
     */
    /**
     * couponId is passed through unchecked, so a blank value reaches the backend as is; only the
     * session and the business selection are validated here.
     */
    suspend fun deleteCoupon(
        siteId: String,
        couponId: String,
    ): Result<JsonObject> {
        // The settings value is read once, so the token, base URL and active site used below all
        // come from one snapshot, even if preferences change while the call suspends.
        val settings = appPrefs.settings.value
        // The sign-in check comes first, so when both token and active site are blank the caller
        // sees the sign-in error. The active-site check applies even when an explicit siteId is
        // passed: siteId "s2" with no selected business still fails with "Select a business
        // first".
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        // On a guard failure no request is made; on success the backend's Result, including any
        // failure it reports, is handed back as is.
        return if (err != null) Result.failure(err) else backendApi.deleteCoupon(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            // A blank site id falls back to the active business.
            siteId = siteId.ifBlank { settings.activeSiteId },
            couponId = couponId,
        )
    }

    // ── Notifications ────────────────────────────────────────────────────────

    suspend fun getNotificationsFeed(
        siteId: String,
    ): Result<JsonObject> {
        // This uses the same guard as deleteCoupon. The feed is read for the given siteId,
        // or for the active business when siteId is blank.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.getNotificationsFeed(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    // ── Integrations ─────────────────────────────────────────────────────────

    suspend fun getIntegrations(
        siteId: String,
    ): Result<JsonObject> {
        // With activeSiteId "s1" and siteId "", the integrations of "s1" are requested.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.getIntegrations(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    /**
     * keyId is forwarded unchecked; only the session and the business selection are validated
     * before the revoke request.
     */
    suspend fun revokeApiKey(
        siteId: String,
        keyId: String,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.revokeApiKey(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            keyId = keyId,
        )
    }

    // ── Webhooks ──────────────────────────────────────────────────────────────

    suspend fun createWebhook(
        siteId: String,
        url: String,
        events: List<String> = listOf("*"),
    ): Result<JsonObject> {
        // When the caller omits events, it defaults to a one-element list holding "*". url and
        // events are forwarded without validation.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.createWebhook(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            url = url,
            events = events,
        )
    }

    /**
     * url, events and active are always sent together, so a caller that omits events or active
     * sends the defaults listOf("*") and true in the request.
     */
    suspend fun updateWebhook(
        siteId: String,
        webhookId: String,
        url: String,
        events: List<String> = listOf("*"),
        active: Boolean = true,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.updateWebhook(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            webhookId = webhookId,
            url = url,
            events = events,
            active = active,
        )
    }

    /**
     * As in revokeApiKey, only the session and the selected business are checked;
     * webhookId goes to the backend as given.
     */
    suspend fun deleteWebhook(
        siteId: String,
        webhookId: String,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        // With activeSiteId "s1" and siteId "", the delete targets webhookId under "s1".
        return if (err != null) Result.failure(err) else backendApi.deleteWebhook(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            webhookId = webhookId,
        )
    }

    /*
     * Brokers business-owner calls to the backend by reading one snapshot of the app settings,
     * checking that a sign-in token and a business are present, choosing the site id, and then handing
     * the call to BusinessBackendApi with the normalized base URL and token. Each method returns the
     * backend's Result unchanged or a failure made before any network call. Key creation also parses
     * the response and saves the key into the app settings, so later reads of those settings see it.
     */
    /**
     * Repository that brokers business-side calls to the backend.
     */

    /**
     * Falls back to the active site when siteId is blank, then checks the resolved id: siteId ""
     * with activeSiteId "abc" uses "abc", while both blank fails before the backend is called.
     */
    suspend fun createAndBindMcpKey(siteId: String, name: String): Result<String> {
        // The settings are read once, so the token, URL and site id all come from the same
        // snapshot even if the settings change while the call is suspended.
        val s = appPrefs.settings.value
        val sid = siteId.ifBlank { s.activeSiteId }
        if (s.authToken.isBlank() || sid.isBlank()) {
            return Result.failure(IllegalStateException("Sign in and select a business first"))
        }
        // The key is requested with "write" scope; getOrElse returns from the whole function, so a
        // backend failure comes back as it is and nothing is stored.
        val json = backendApi.createApiKey(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = sid,
            name = name,
            access = "write",
        ).getOrElse { return Result.failure(it) }
        // Parsing and storing the key may throw; any failure becomes a failed result.
        return runCatching {
            // The key may come nested under "data" or at the top level.
            val key = json["data"]?.jsonObject?.get("key")?.jsonPrimitive?.contentOrNull
                ?: json["key"]?.jsonPrimitive?.contentOrNull
                ?: return Result.failure(IllegalStateException("API key missing in response"))
            // Only reached when a key was found; it replaces any earlier backendApiKey. A missing
            // key returns from the function before this line, so nothing is saved.
            appPrefs.update { it.copy(businessMcpKey = key) }
            key
        }
    }

    // ─── Workshop Operations ────────────────────────────────────────────────────────

    suspend fun getWorkshopOverview(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        // Every workshop method fails first without a token, which gives the owner sign-in
        // message.
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active site must be set even when the caller passes a siteId: siteId "x" with
        // activeSiteId "" still fails here.
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // An explicit siteId wins; a blank one uses the active site.
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.getWorkshopOverview(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * Uses the same guards and site choice as the overview call; the backend's JSON object is
     * returned unparsed.
     */
    suspend fun listWorkshopJobCards(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.listWorkshopJobCards(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * Fields go to the backend as given, with no checks here; priority is "normal" when the caller
     * leaves it out.
     */
    suspend fun createWorkshopJobCard(
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        complaint: String,
        priority: String = "normal",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.createWorkshopJobCard(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = sid,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            serviceType = serviceType,
            complaint = complaint,
            priority = priority,
        )
    }

    /**
     * jobCardId is not checked here; priority "normal" and customerNotes "" are sent when the
     * caller leaves them out.
     */
    suspend fun updateWorkshopJobCard(
        siteId: String,
        jobCardId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        priority: String = "normal",
        customerNotes: String = "",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.updateWorkshopJobCard(
            baseUrl = s.normalizedApiBaseUrl,
            token = s.authToken,
            siteId = sid,
            jobCardId = jobCardId,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            serviceType = serviceType,
            priority = priority,
            customerNotes = customerNotes,
        )
    }

    /**
     * status is passed as a raw string, and this layer does not check it against any set of
     * values.
     */
    suspend fun updateWorkshopJobCardStatus(siteId: String, jobCardId: String, status: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.updateWorkshopJobCardStatus(s.normalizedApiBaseUrl, s.authToken, sid, jobCardId, status)
    }

    // Workshop job card, technician and quotation calls. Each checks the saved sign-in and the
    // active business before it calls the backend; a blank siteId falls back to the active business.
    /**
     * Failures come back as a failed Result rather than being thrown. The sign-in check runs
     * first, so if both the token and the active business are blank, the caller gets the sign-in
     * message.
     */
    suspend fun deleteWorkshopJobCard(siteId: String, jobCardId: String): Result<JsonObject> {
        // Settings are read once, so the token, base URL and fallback site used in this call all
        // come from the same snapshot.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active business is required even when the caller passes an explicit siteId.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // ifBlank also treats whitespace as blank. For example, siteId "" or "  " with
        // activeSiteId "s1" sends "s1", while siteId "s2" sends "s2".
        return backendApi.deleteWorkshopJobCard(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, jobCardId)
    }

    // ── Technicians ───────────────────────────────────────────────────────────

    suspend fun listWorkshopTechnicians(siteId: String): Result<JsonObject> {
        // Same guard order and siteId fallback as the job card delete.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listWorkshopTechnicians(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * Leaving out role and bayOrRamp sends "Mechanic" and an empty bay to the backend.
     */
    suspend fun createWorkshopTechnician(siteId: String, name: String, phone: String, specialty: String, role: String = "Mechanic", bayOrRamp: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // Arguments go in the order name, phone, specialty, role, bayOrRamp. The update call below
        // uses a different order, so check each position when editing either one.
        return backendApi.createWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, name, phone, specialty, role, bayOrRamp)
    }

    /**
     * active defaults to true, so an update that leaves it out marks the technician active.
     * Callers must pass false to deactivate.
     */
    suspend fun updateWorkshopTechnician(siteId: String, techId: String, name: String, role: String, phone: String, specialty: String, bayOrRamp: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // Here role comes right after name, unlike the create call.
        return backendApi.updateWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, techId, name, role, phone, specialty, bayOrRamp, active)
    }

    suspend fun deleteWorkshopTechnician(siteId: String, techId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // The result is the backend's JsonObject response.
        return backendApi.deleteWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, techId)
    }

    // ── Quotations ────────────────────────────────────────────────────────────

    suspend fun listWorkshopQuotations(siteId: String): Result<JsonObject> {
        // Lists quotations for the resolved site, using the same sign-in and business checks.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listWorkshopQuotations(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }


    /*
     * Forwards workshop quotation, website overview, page, basic-info and FAQ requests to the backend
     * API, guarding each against missing sign-in or business selection. Every method reads one
     * settings snapshot from appPrefs and checks it in the same order: a blank auth token fails first,
     * then a blank active site id. Only when both are present does it call backendApi with the
     * normalized base URL and the token. A blank siteId argument falls back to the active site id.
     * Each backend Result is returned unchanged, and the class keeps no state beyond its two injected
     * collaborators.
     */

    /**
     * Guard failures come back as Result.failure, never as a thrown exception, so callers handle
     * both cases through the same Result.
     */
    suspend fun createWorkshopQuotation(
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        notes: String
    ): Result<JsonObject> {
        // Read once into a local so the token, base URL and site id sent in this request all come
        // from the same snapshot, even if settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // Checked before the site id, so with both blank the caller gets the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // This guard runs even when the caller passes a non-blank siteId, so an explicit site
        // still fails while no active business is selected.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        // ifBlank also replaces whitespace-only ids: siteId "" or "  " with active site "s1" sends
        // "s1", while siteId "s2" sends "s2" whatever the active site is.
        return backendApi.createWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            notes = notes
        )
    }

    /**
     * Same guards and siteId fallback as createWorkshopQuotation; quotationId is passed through
     * unchecked, so a blank one reaches the backend as is.
     */
    suspend fun updateWorkshopQuotation(
        siteId: String,
        quotationId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        status: String,
        notes: String = ""
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            quotationId = quotationId,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            status = status,
            notes = notes
        )
    }

    /**
     * Follows the same guard order; the returned JsonObject is whatever the backend sends back for
     * the delete.
     */
    suspend fun deleteWorkshopQuotation(siteId: String, quotationId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            quotationId = quotationId
        )
    }

    /**
     * Read-only request that needs only the site id, after the same token and active-site checks.
     */
    suspend fun getWebsiteOverview(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.getWebsiteOverview(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * Same pattern as getWebsiteOverview, differing only in the backend endpoint called.
     */
    suspend fun listSitePages(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listSitePages(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * The name, description, phone and email values are forwarded without validation, so empty
     * strings reach the backend unchanged.
     */
    suspend fun updateWebsiteBasicInfo(
        siteId: String,
        name: String,
        description: String,
        phone: String,
        email: String
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateWebsiteBasicInfo(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            name = name,
            description = description,
            phone = phone,
            email = email
        )
    }

    /**
     * Last of the site-scoped reads; it uses the same token-then-site guards and blank-siteId
     * fallback as every method above.
     */
    suspend fun listFaqs(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listFaqs(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }


    /*
     * Wraps the backend's FAQ and category endpoints for the business owner screens. Each method reads
     * one snapshot of the saved settings, checks the sign-in token and then the active business, and
     * only then calls the matching backendApi method with the normalized base URL and token. If a
     * check fails, the method returns a failed Result without calling the backend. The class keeps no
     * state of its own, so signing in and choosing a business must already be saved in AppPrefs before
     * any call.
     */
    // FAQ and category operations read the saved settings, require a sign-in and a
    // selected business, and then call the backend API. A blank siteId falls back
    // to the active business.
    /**
     * Returns whatever Result the backend gives, so network or server errors arrive in the same
     * Result as the local check failures.
     */
    suspend fun createFaq(siteId: String, question: String, answer: String): Result<JsonObject> {
        // Reads the settings once, so every later check and the request use the same token and
        // business even if the settings change meanwhile.
        val settings = appPrefs.settings.value
        // The token is checked before the business, so a user who is signed out and has no
        // business selected sees only the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // For example, siteId "" with activeSiteId "abc" gives "abc", while siteId "xyz" keeps
        // "xyz" whatever business is active.
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        // This checks the saved active business, not resolvedSiteId, so a call with siteId "xyz"
        // still fails while activeSiteId is blank.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            question = question,
            answer = answer
        )
    }

    /**
     * Follows the same steps as createFaq, but faqId is passed through as given, with no blank
     * check here.
     */
    suspend fun updateFaq(siteId: String, faqId: String, question: String, answer: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            faqId = faqId,
            question = question,
            answer = answer
        )
    }

    /**
     * Follows the same steps as createFaq and sends only the site and the faqId, which is not
     * checked here.
     */
    suspend fun deleteFaq(siteId: String, faqId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            faqId = faqId
        )
    }

    /**
     * The only read operation here, but it has the same sign-in and business checks as the writes.
     */
    suspend fun listCategories(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listCategories(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId
        )
    }

    /**
     * If the caller gives no type or icon, the request sends "product" and an empty icon.
     */
    suspend fun createCategory(
        siteId: String,
        name: String,
        description: String,
        type: String = "product",
        icon: String = ""
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            name = name,
            description = description,
            type = type,
            icon = icon
        )
    }

    /**
     * Unlike createCategory, every field must be given, so an update always sends type and icon
     * values chosen by the caller.
     */
    suspend fun updateCategory(
        siteId: String,
        categoryId: String,
        name: String,
        type: String,
        icon: String,
        description: String
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            categoryId = categoryId,
            name = name,
            type = type,
            icon = icon,
            description = description
        )
    }

    /**
     * Follows the same steps as the other methods and forwards categoryId unchanged, so checking
     * that it is not blank is left to the caller or the backend.
     */
    suspend fun deleteCategory(siteId: String, categoryId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = resolvedSiteId,
            categoryId = categoryId
        )
    }

}
