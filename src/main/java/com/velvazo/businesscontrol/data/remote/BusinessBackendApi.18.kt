package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@Singleton
class BusinessBackendApi {

    suspend fun updateWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        quotationId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        status: String,
        notes: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/quotations/$quotationId"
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
                if (status.isNotBlank()) put("status", status)
                put("notes", notes.trim())
            }.toString()
            val req = authedPut(url, token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun deleteWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        quotationId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/workshop/quotations/$quotationId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** Website overview. GET /api/site/:id/website */
    suspend fun getWebsiteOverview(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/site/$siteId/website"
            val req = authedGet(url, token, siteId)
            executeJson(req)
        }
    }

    /** Site pages list. GET /api/site/:id/site-pages */
    suspend fun listSitePages(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/site/$siteId/site-pages"
            val req = authedGet(url, token, siteId)
            executeJson(req)
        }
    }

}
