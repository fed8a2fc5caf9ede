package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessBackendApi {
    suspend fun listLeads(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = "${baseUrl.trimEnd(*charArrayOf())}/api/leads"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun createLead(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        phone: String,
        email: String,
        message: String,
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val jsonBody = buildJsonObject {
                    put("name", name.trim())
                    if (phone.isNotBlank()) put("phone", phone.trim())
                    if (email.isNotBlank()) put("email", email.trim())
                    if (message.isNotBlank()) put("message", message.trim())
                }.toString()
                executeJson(authedPost("${baseUrl.trimEnd(*charArrayOf())}/api/leads", token, siteId, jsonBody))
            }
        }

    suspend fun updateLead(
        baseUrl: String,
        token: String,
        siteId: String,
        leadId: String,
        status: String = "",
        priority: String = "",
        name: String = "",
        phone: String = "",
        email: String = "",
        company: String = "",
        note: String = "",
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val jsonBody = buildJsonObject {
                    if (status.isNotBlank()) put("status", status)
                    if (priority.isNotBlank()) put("priority", priority)
                    if (name.isNotBlank()) put("name", name.trim())
                    if (phone.isNotBlank()) put("phone", phone.trim())
                    if (email.isNotBlank()) put("email", email.trim())
                    if (company.isNotBlank()) put("company", company.trim())
                    if (note.isNotBlank()) put("note", note.trim())
                }.toString()
                executeJson(
                    authedPatch("${baseUrl.trimEnd(*charArrayOf())}/api/leads/$leadId", token, siteId, jsonBody)
                )
            }
        }

    suspend fun deleteLead(
        baseUrl: String,
        token: String,
        siteId: String,
        leadId: String,
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedDelete("${baseUrl.trimEnd(*charArrayOf())}/api/leads/$leadId", token, siteId)
                )
            }
        }

}
