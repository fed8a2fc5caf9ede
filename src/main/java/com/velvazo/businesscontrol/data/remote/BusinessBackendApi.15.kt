package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

// Suspend calls that update and delete workshop job cards.
// Members used here but declared elsewhere in the class:
//   fun authedPut(url: String, token: String, siteId: String, body: String): Request
//   private fun authedPatch(url: String, token: String, siteId: String, body: String): Request
//   private fun authedDelete(url: String, token: String, siteId: String): Request
//   fun executeJson(req: Request): JsonObject
@Singleton
class BusinessBackendApi {

    suspend fun updateWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        priority: String,
        customerNotes: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("customerInfo") {
                    put("name", customerName.trim())
                    put("phone", customerPhone.trim())
                }
                putJsonObject("vehicle") {
                    put("vehicleType", "Bike")
                    put("make", vehicleMake.trim())
                    put("model", vehicleModel.trim())
                    put("regNumber", regNumber.trim().uppercase())
                }
                put("serviceType", serviceType.ifBlank { "General Service" })
                put("priority", priority.ifBlank { "normal" })
                put("customerNotes", customerNotes.trim())
            }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/job-cards/$jobCardId",
                    token,
                    siteId,
                    body
                )
            )
        }
    }

    suspend fun updateWorkshopJobCardStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String,
        status: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("status", status)
            }.toString()
            executeJson(
                authedPatch(
                    "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/job-cards/$jobCardId/status",
                    token,
                    siteId,
                    body
                )
            )
        }
    }

    suspend fun deleteWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete(
                    "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/job-cards/$jobCardId",
                    token,
                    siteId
                )
            )
        }
    }
}
