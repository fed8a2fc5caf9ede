package com.velvazo.businesscontrol.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

@Singleton
class BusinessBackendApi @Inject constructor() {

    suspend fun getWorkshopOverview(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet(baseUrl.trimEnd(*charArrayOf()) + "/api/workshop/overview", token, siteId))
        }
    }

    suspend fun listWorkshopJobCards(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet(baseUrl.trimEnd(*charArrayOf()) + "/api/workshop/job-cards", token, siteId))
        }
    }

    suspend fun createWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        complaint: String,
        priority: String = "normal",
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
                if (complaint.isNotBlank()) {
                    putJsonArray("complaints") { add(JsonPrimitive(complaint.trim())) }
                }
            }.toString()
            executeJson(authedPost(baseUrl.trimEnd(*charArrayOf()) + "/api/workshop/job-cards", token, siteId, body))
        }
    }

}
