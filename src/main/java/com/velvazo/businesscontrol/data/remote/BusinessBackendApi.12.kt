package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Suspending remote calls that delete a coupon, read the notifications feed, read the
 * integrations list and create an API key. Each runs on the IO dispatcher and wraps
 * its outcome in a [Result].
 */
@Singleton
class BusinessBackendApi {

    // ── Coupons ────────────────────────────────────────────────────────────────

    suspend fun deleteCoupon(baseUrl: String, token: String, siteId: String, couponId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedDelete("${baseUrl.trimEnd(*charArrayOf())}/api/coupons/$couponId", token, siteId))
            }
        }

    // ── Notifications feed ─────────────────────────────────────────────────────

    suspend fun getNotificationsFeed(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/notifications/feed", token, siteId))
            }
        }

    // ── Integrations ───────────────────────────────────────────────────────────

    suspend fun getIntegrations(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/integrations", token, siteId))
            }
        }

    suspend fun createApiKey(baseUrl: String, token: String, siteId: String, name: String, access: String = "write"): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = buildJsonObject {
                    put("name", name.trim())
                    put("access", access)
                }.toString()
                executeJson(authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/integrations/keys", token, siteId, body))
            }
        }

}
