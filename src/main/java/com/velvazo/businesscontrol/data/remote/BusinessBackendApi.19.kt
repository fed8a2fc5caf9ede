package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Website-info and FAQ network calls, each run on the IO dispatcher. Failures are
 * returned as a failed [Result] instead of being thrown.
 */
@Singleton
class BusinessBackendApi {

    /* ───────────────────────── business information ───────────────────────── */

    suspend fun updateWebsiteBasicInfo(
        baseUrl:     String,
        token:       String,
        siteId:      String,
        name:        String,
        description: String,
        phone:       String,
        email:       String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("businessInfo") {
                    // A blank name is left out so the stored name is kept.
                    if (!name.isBlank()) put("name", name.trim())
                    put("description",  description.trim())
                    put("contactPhone", phone.trim())
                    put("contactEmail", email.trim())
                }
            }.toString()
            executeJson(authedPut("${baseUrl.trimEnd(*charArrayOf())}/api/site/$siteId/website", token, siteId, body))
        }
    }

    suspend fun listFaqs(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet("${baseUrl.trimEnd(*charArrayOf())}", token, siteId))
        }
    }

    suspend fun createFaq(
        baseUrl: String, token: String, siteId: String,
        question: String, answer: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("question", question.trim())
                put("answer", answer.trim())
            }.toString()
            executeJson(authedPost("${baseUrl.trimEnd(*charArrayOf())}", token, siteId, body))
        }
    }

    suspend fun updateFaq(
        baseUrl: String, token: String, siteId: String,
        faqId: String, question: String, answer: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("question", question.trim())
                put("answer", answer.trim())
            }.toString()
            executeJson(authedPut("${baseUrl.trimEnd(*charArrayOf())}$faqId", token, siteId, body))
        }
    }

}
