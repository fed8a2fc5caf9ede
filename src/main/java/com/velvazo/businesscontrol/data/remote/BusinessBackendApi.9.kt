package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessBackendApi {
    /** PUT /api/tasks/[taskId] */
    suspend fun updateTask(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
        title: String,
        priority: String,
        status: String,
        description: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("title", title.trim())
                put("priority", priority.ifBlank { "medium" })
                put("status", status.ifBlank { "todo" })
                put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/tasks/" + taskId
            executeJson(authedPut(url, token, siteId, body))
        }
    }

    /** PATCH /api/tasks/[taskId]/status */
    suspend fun updateTaskStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/tasks/" + taskId + "/status"
            executeJson(authedPatch(url, token, siteId, body))
        }
    }

    /** DELETE /api/tasks/[taskId] */
    suspend fun deleteTask(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = baseUrl.trimEnd(*charArrayOf()) + "/api/tasks/" + taskId
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** GET /api/staff */
    suspend fun listStaff(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/staff"
                executeJson(authedGet(url, token, siteId))
            }
        }

}
