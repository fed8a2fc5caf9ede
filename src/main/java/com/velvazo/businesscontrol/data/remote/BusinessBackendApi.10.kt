package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Suspending calls that manage staff members and list reviews, each run on the IO dispatcher.
@Singleton
class BusinessBackendApi {

    suspend fun createStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        role: String,
        phone: String,
        email: String,
        bio: String,
        active: Boolean,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                if (role.isNotBlank()) put("role", role.trim())
                if (bio.isNotBlank()) put("", bio.trim())
                if (phone.isNotBlank()) put("phone", phone.trim())
                if (email.isNotBlank()) put("email", email.trim())
                put("active", active)
            }.toString()
            val req = authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/staff", token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun updateStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        staffId: String,
        name: String,
        role: String,
        bio: String = "",
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.trim())
                put("", bio.trim())
                put("active", active)
            }.toString()
            val req = authedPut("${baseUrl.trimEnd(*charArrayOf())}/api/staff/$staffId", token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun deleteStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        staffId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedDelete("${baseUrl.trimEnd(*charArrayOf())}/api/staff/$staffId", token, siteId)
            executeJson(req)
        }
    }

    /** Lista reseñas del local */
    suspend fun listReviews(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/reviews/admin/list", token, siteId)
            executeJson(req)
        }
    }
}
