package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Suspend calls that list, create and update workshop technicians on the remote backend.
@Singleton
class BusinessBackendApi {

    suspend fun listWorkshopTechnicians(
        baseUrl: String, token: String, siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedGet(
                "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/technicians",
                token,
                siteId,
            )
            executeJson(req)
        }
    }

    /** POST /api/workshop/technicians */
    suspend fun createWorkshopTechnician(
        baseUrl: String, token: String, siteId: String,
        name: String,
        phone: String,
        specialty: String,
        role: String = "Mechanic",
        bayOrRamp: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.ifBlank { "Mechanic" })
                if (phone.isNotBlank()) put("phone", phone.trim())
                if (specialty.isNotBlank()) put("specialty", specialty.trim())
                if (bayOrRamp.isNotBlank()) put("", bayOrRamp.trim())
            }.toString()
            val req = authedPost(
                "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/technicians",
                token,
                siteId,
                body,
            )
            executeJson(req)
        }
    }

    /** PUT /api/workshop/technicians/:id — updates name, phone, specialty, role, bayOrRamp, active. */
    suspend fun updateWorkshopTechnician(
        baseUrl: String, token: String, siteId: String,
        techId: String,
        name: String,
        role: String,
        phone: String,
        specialty: String,
        bayOrRamp: String = "",
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.ifBlank { "Mechanic" })
                put("phone", phone.trim())
                put("specialty", specialty.trim())
                put("", bayOrRamp.trim())
                put("active", active)
            }.toString()
            val req = authedPut(
                "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/technicians/$techId",
                token,
                siteId,
                body,
            )
            executeJson(req)
        }
    }

}
