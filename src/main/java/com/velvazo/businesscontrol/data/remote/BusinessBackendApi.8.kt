package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Finance entry calls (update, delete), the task listing call and the task creation call,
// each running its network work on the IO dispatcher and wrapping any failure in a Result.
@Singleton
class BusinessBackendApi {

        suspend fun updateFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        entryId: String,
        type: String,
        title: String,
        amount: Double,
        category: String,
        paymentMethod: String,
        partyName: String,
        notes: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("type", type)
                put("title", title.trim())
                put("amount", amount)
                put("category", category.ifBlank { "Other" })
                put("paymentMethod", paymentMethod.ifBlank { "" })
                put("partyName", partyName.trim())
                put("notes", notes.trim())
            }.toString()
            executeJson(
                authedPut(
                    url = baseUrl.trimEnd(*charArrayOf()) + "/api/finance/entries/$entryId",
                    token = token,
                    siteId = siteId,
                    body = body,
                ),
            )
        }
    }

    suspend fun deleteFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        entryId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete(
                    url = baseUrl.trimEnd(*charArrayOf()) + "/api/finance/entries/$entryId",
                    token = token,
                    siteId = siteId,
                ),
            )
        }
    }

        suspend fun listTasks(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedGet(
                    url = baseUrl.trimEnd(*charArrayOf()) + "/api/tasks",
                    token = token,
                    siteId = siteId,
                ),
            )
        }
    }

    suspend fun createTask(
        baseUrl: String,
        token: String,
        siteId: String,
        title: String,
        priority: String = "medium",
        description: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("title", title.trim())
                put("priority", priority.ifBlank { "medium" })
                if (description.isNotBlank()) put("description", description.trim())
            }.toString()
            executeJson(
                authedPost(
                    url = baseUrl.trimEnd(*charArrayOf()) + "/api/tasks",
                    token = token,
                    siteId = siteId,
                    body = body,
                ),
            )
        }
    }

}
