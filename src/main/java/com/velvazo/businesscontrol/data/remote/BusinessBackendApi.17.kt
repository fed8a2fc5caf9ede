package com.velvazo.businesscontrol.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

// Workshop calls: each runs on the IO dispatcher and returns a Result of the JSON response.
@Singleton
class BusinessBackendApi @Inject constructor() {

    suspend fun listWorkshopQuotations(
        baseUrl: String,
        token: String,
        siteId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/workshop/quotations", token, siteId)
            )
        }
    }

    suspend fun createWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        notes: String = ""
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
                if (notes.isNotBlank()) {
                    put("notes", notes.trim())
                }
            }.toString()

            executeJson(
                authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/workshop/quotations", token, siteId, body)
            )
        }
    }

    suspend fun deleteWorkshopTechnician(
        baseUrl: String,
        token: String,
        siteId: String,
        techId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete("${baseUrl.trimEnd(*charArrayOf())}/api/workshop/technicians/$techId", token, siteId)
            )
        }
    }

}
