package com.velvazo.businesscontrol.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Calls the business backend HTTP API off the main thread.
 */
@Singleton
class BusinessBackendApi @Inject constructor() {
    suspend fun analyzeLead(baseUrl: String, token: String, siteId: String, leadId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/leads/$leadId/analyze", token, siteId, "{}")
            executeJson(req)
        }
    }

    suspend fun getFinanceSummary(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/finance/summary"
            executeJson(authedGet(url, token, siteId))
        }
    }

    suspend fun addFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        type: String,
        title: String,
        amount: Double,
        category: String = "Other",
        paymentMethod: String = "",
        partyName: String = "",
        notes: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/finance/entries"
            val body = buildJsonObject {
                put("type", type)
                put("title", title.trim())
                put("amount", amount)
                put("category", category.ifBlank { "Other" })
                put("paymentMethod", paymentMethod.ifBlank { "" })
                if (partyName.isNotBlank()) put("partyName", partyName.trim())
                if (notes.isNotBlank()) put("notes", notes.trim())
            }.toString()
            executeJson(authedPost(url, token, siteId, body))
        }
    }
}
