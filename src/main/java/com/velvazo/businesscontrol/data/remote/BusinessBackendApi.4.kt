package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Service calls that list, create, update and delete services on the remote backend.
// The members below are declared elsewhere in the class and are used here:
//   fun authedGet(url: String, token: String, siteId: String): Request
//   fun authedPost(url: String, token: String, siteId: String, body: String): Request
//   fun authedPut(url: String, token: String, siteId: String, body: String): Request
//   private fun authedDelete(url: String, token: String, siteId: String): Request
//   fun executeJson(req: Request): JsonObject
@Singleton
class BusinessBackendApi {

    suspend fun listServices(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/services?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun createService(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        price: Double,
        durationMinutes: Int,
        description: String = ""
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("siteId", siteId)
                put("name", name.trim())
                put("price", price)
                put("duration", durationMinutes)
                if (description.isNotBlank()) put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/services"
            executeJson(authedPost(url, token, siteId, body))
        }
    }

    suspend fun updateService(
        baseUrl: String,
        token: String,
        siteId: String,
        serviceId: String,
        name: String,
        price: Double,
        durationMinutes: Int,
        description: String = ""
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("price", price)
                put("duration", durationMinutes)
                put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/services/$serviceId"
            executeJson(authedPut(url, token, siteId, body))
        }
    }

    suspend fun deleteService(
        baseUrl: String,
        token: String,
        siteId: String,
        serviceId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/services/$serviceId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

}
