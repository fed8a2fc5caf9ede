/*
 * Builds authenticated OkHttp requests for a site's business backend, runs them on the IO
 * dispatcher and turns each response into a JSON object, and parses bootstrap payloads into app
 * models. In deleteCategory, the caller's base URL passes through authedDelete and authedBuilder,
 * which add the bearer and optional site headers. executeJson then runs the call, wraps arrays and
 * non-JSON bodies, and throws on non-2xx statuses, and runCatching turns that throw into a failed
 * Result. parseSiteBootstrap reads the site, features and metrics sections, falling back to
 * defaults for absent fields. One leniently configured Json instance is shared by all parsing.
 */
package com.velvazo.businesscontrol.data.remote

import com.velvazo.businesscontrol.data.model.BootstrapMetrics
import com.velvazo.businesscontrol.data.model.PrimaryMetric
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Staff auth + tenant management for the site's business backend.
 *
 * The backend URL comes from the site's stored config, which is read on every call so
 * requests always target the right site.
 */
@Singleton
class BusinessBackendApi @Inject constructor(
    private val okHttp: OkHttpClient,
    private val configRepository: BackendConfigRepository,
) {
    /**
     * ignoreUnknownKeys tolerates extra response fields; isLenient accepts relaxed JSON syntax
     * such as unquoted strings.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * Media type shared by the POST, PUT and PATCH body builders.
     */
    private val jsonMedia = "application/json".toMediaType()

    /**
     * Being private, this type is visible outside the class only as an IllegalStateException.
     */
    private class NotConfiguredException : IllegalStateException(
        "No business backend configured for this site. Ask the admin to provision one in Business Control Suite → Settings."
    )

    // ─── URL resolution ──────────────────────────────────────────────────────

    /** Backend base URL for the signed-in site, or throws. */
    private suspend fun workerUrl(): String =
        configRepository.read()?.baseUrl?.takeIf { it.isNotBlank() } ?: throw NotConfiguredException()

    // ─── Staff auth ──────────────────────────────────────────────────────────

    data class StaffSession(
        val token: String,
        val email: String,
        val role: String,
        val tenantId: String,
    )

    // ─── Tenants & site config ───────────────────────────────────────────────

    suspend fun deleteCategory(
        baseUrl: String,
        token: String,
        siteId: String,
        categoryId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        // Both I/O failures from the call and the error() thrown by executeJson end up as
        // Result.failure, so callers inspect the Result instead of catching.
        runCatching {
            executeJson(authedDelete(baseUrl.trimEnd('/') + "/api/categories/" + categoryId, token, siteId))
        }
    }

    // ─── Requests ────────────────────────────────────────────────────────────

    private fun authedGet(url: String, token: String, siteId: String? = null): Request =
        authedBuilder(url, token, siteId).get().build()

    /**
     * The body string is sent as-is with a JSON media type, and the Content-Type header is also
     * set explicitly.
     */
    private fun authedPost(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .post(body.toRequestBody(jsonMedia))
            .build()

    private fun authedPut(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .put(body.toRequestBody(jsonMedia))
            .build()

    private fun authedPatch(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .patch(body.toRequestBody(jsonMedia))
            .build()

    private fun authedDelete(url: String, token: String, siteId: String?): Request =
        authedBuilder(url, token, siteId).delete().build()

    /**
     * Every request helper builds through here, so the auth and site headers are applied the same
     * way for each verb.
     */
    private fun authedBuilder(url: String, token: String, siteId: String?): Request.Builder {
        val builder = Request.Builder().url(url).header("Authorization", bearer(token))
        // A null or blank siteId omits the header entirely rather than sending an empty value.
        if (!siteId.isNullOrBlank()) {
            builder.header("x-site-id", siteId)
        }
        return builder
    }

    /** Tokens that already carry a scheme (contain a space) are sent as-is. */
    private fun bearer(token: String): String {
        // Trimming drops stray whitespace around a stored token; "abc" becomes "Bearer abc", while
        // "Basic xyz" is sent unchanged.
        val t = token.trim()
        return if (t.contains(' ')) t else "Bearer $t"
    }

    /**
     * Runs the request and returns its body as a JSON object: arrays are wrapped under `data`,
     * non-JSON bodies under `raw`. Failed responses throw with the body's `message` or `error`.
     */
    private fun executeJson(req: Request): JsonObject = okHttp.newCall(req).execute().use { resp ->
        val raw = resp.body?.string() ?: ""
        // A parse failure yields null instead of throwing, so the status check below still runs
        // and the raw text stays available.
        val elem = runCatching { json.parseToJsonElement(raw) }.getOrNull()
        // JSON primitives such as a bare string or number also map to null, so on success they are
        // returned under raw.
        val parsed: JsonObject? = when (elem) {
            is JsonObject -> elem
            is JsonArray -> buildJsonObject { put("data", elem) }
            else -> null
        }
        // The status is checked only after parsing so the backend's own error text can be
        // reported.
        if (!resp.isSuccessful) {
            // Example: a 404 with {"error":"Not found"} fails with "Not found"; a 502 returning
            // HTML fails with "HTTP 502: " plus its first 200 characters.
            val msg = parsed?.get("message")?.jsonPrimitive?.contentOrNull
                ?: parsed?.get("error")?.jsonPrimitive?.contentOrNull
                ?: "HTTP ${resp.code}: ${raw.take(200)}"
            // error() throws IllegalStateException with this message.
            error(msg)
        }
        // A successful empty body cannot be parsed, so it comes back as {"raw": ""}.
        parsed ?: buildJsonObject { put("raw", raw) }
    }

    // ─── Parsing ─────────────────────────────────────────────────────────────

    internal fun parseSiteBootstrap(data: JsonObject): SiteBootstrap {
        // Accepts either a payload wrapping the site under "site" or a flat site object.
        val siteObj = data["site"]?.jsonObject ?: data
        val site = parseSiteSummary(siteObj)
        val featuresObj = data["features"]?.jsonObject ?: buildJsonObject { }
        // Each flag becomes a boolean, with anything else becoming false: {"pos": true, "menu":
        // "yes", "x": {}} gives pos true, menu false, and x false because jsonPrimitive throws on
        // an object and runCatching absorbs it.
        val features = featuresObj.entries.associate { (k, v) ->
            k to (runCatching { v.jsonPrimitive.booleanOrNull }.getOrNull() ?: false)
        }
        val metricsObj = data["metrics"]?.jsonObject ?: buildJsonObject { }
        val pmObj = metricsObj["primaryMetric"]?.jsonObject
        // Explicit values override defaults per field; a present object with no label still shows
        // "Revenue" and value "0".
        val primaryMetric = if (pmObj != null) {
            PrimaryMetric(
                pmObj["key"]?.jsonPrimitive?.contentOrNull ?: "",
                pmObj["label"]?.jsonPrimitive?.contentOrNull ?: "Revenue",
                pmObj["icon"]?.jsonPrimitive?.contentOrNull ?: "\uD83D\uDCCA",
                pmObj["value"]?.jsonPrimitive?.contentOrNull ?: "0",
                pmObj["sub"]?.jsonPrimitive?.contentOrNull ?: "",
            )
        } else {
            // Without a primaryMetric object, the model's own constructor defaults apply.
            PrimaryMetric()
        }
        // A recentOrders value that is not an array, or one containing non-object elements, yields
        // an empty list instead of failing the whole parse.
        val recentOrders = runCatching {
            metricsObj["recentOrders"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
        }.getOrDefault(emptyList())
        // Counts are read from primitive content, so "ordersToday": "7" becomes 7, while 7.5 or a
        // missing key becomes 0.
        val metrics = BootstrapMetrics(
            primaryMetric,
            metricsObj["revenue"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            metricsObj["revenueToday"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            metricsObj["ordersToday"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["productCount"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["pendingOrders"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["totalOrders"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["offlineOrdersCount"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["activeJobCards"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["pendingServiceBookings"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["enquiryCount"]?.jsonPrimitive?.intOrNull ?: 0,
            recentOrders,
        )
        // The site object is also passed along in serialized form, so its full JSON is kept next
        // to the parsed summary.
        return SiteBootstrap(site, features, metrics, siteObj.toString())
    }

    /**
     * Normalize a backend `category` code to the canonical business-type key.
     */
    private fun normalizeCategoryKey(raw: String?): String {
        // Null input maps to "ecommerce". Spaces and underscores become hyphens, so "Food_Truck"
        // becomes "food-truck" and then "quick-serve".
        val key = raw?.trim()?.lowercase()?.replace(' ', '-')?.replace('_', '-') ?: return "ecommerce"
        // Keys not listed pass through in normalized form, so "Bakery" becomes "bakery".
        return when (key) {
            "tech-repair", "tech_repair", "fitness_gym", "gyms-fitness" -> "tech-repair"
            "auto-service", "automotive" -> "auto-service"
            "restaurant", "cafe-bar", "food-truck", "food-kiosk", "quick-serve",
            "restaurants", "specialty" -> "quick-serve"
            "services", "nonprofit", "trades-services", "professional-services",
            "employment", "real-estate" -> "trades-services"
            "pet-care", "pet", "petcare" -> "pet-care"
            "salon", "healthcare", "health-beauty", "health-beauty-wellness" -> "salon"
            "education", "hobby", "education-learning" -> "education"
            "entertainment", "sports", "events" -> "entertainment"
            "transport", "ride-share", "food-delivery" -> "ride-share"
            "ecommerce", "retail", "marketplace", "construction", "hotel", "travel",
            "other", "pharmacy", "vet", "eco-green", "agriculture" -> "ecommerce"
            else -> key
        }
    }

    /** Detail metric keys for the two-column row, per business type. */
    private val detailColumnKeys = mapOf(
        "quick-serve" to Pair("avgTicket", "waitTime"),
        "salon" to Pair("todayBookings", "todaySlots"),
        "ride-share" to Pair("todayTrips", "activeDrivers"),
        "preorders" to Pair("todayBookings", "todaySlots"),
        "tech-repair" to Pair("todaysJobs", "pendingQuotes"),
        "auto-service" to Pair("avgCompletion", "todayJobs"),
        "pet-care" to Pair("avgRating", "todayAppts"),
        "entertainment" to Pair("upcomingEvents", "activeBookings"),
        "trades-services" to Pair("pendingQuotes", "todayAppts"),
        "education" to Pair("activeCourses", "todayBookings"),
    )

}
