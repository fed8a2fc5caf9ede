package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Suspending calls that revoke an API key and that create, update and delete webhooks.
// Each call runs its request on the IO dispatcher and wraps the outcome in a Result.
@Singleton
class BusinessBackendApi {

    /** Revoke an API key. */
    suspend fun revokeApiKey(
        baseUrl: String,
        token: String,
        siteId: String,
        keyId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/integrations/keys/$keyId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** Register a webhook. An empty event list subscribes to all events. */
    suspend fun createWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        url: String,
        events: List<String> = listOf("*"),
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("url", url.trim())
                putJsonArray("events") {
                    if (events.isEmpty()) add(JsonPrimitive("*"))
                    else events.forEach { add(JsonPrimitive(it.trim())) }
                }
            }.toString()
            executeJson(authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/integrations/webhooks", token, siteId, body))
        }
    }

    /** Update an existing webhook's URL, events, or active state. */
    suspend fun updateWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        webhookId: String,
        url: String,
        events: List<String> = listOf("*"),
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("url", url.trim())
                putJsonArray("events") {
                    if (events.isEmpty()) add(JsonPrimitive("*"))
                    else events.forEach { add(JsonPrimitive(it.trim())) }
                }
                put("active", active)
            }.toString()
            val endpoint = "${baseUrl.trimEnd(*charArrayOf())}/api/integrations/webhooks/$webhookId"
            executeJson(authedPatch(endpoint, token, siteId, body))
        }
    }

    /** Delete a webhook. */
    suspend fun deleteWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        webhookId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/integrations/webhooks/$webhookId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

}
