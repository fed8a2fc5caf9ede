package com.velvazo.businesscontrol.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun BusinessBackendApi.login(
    baseUrl: String,
    email: String,
    password: String
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        val payload = buildJsonObject {
            put("email", email.trim())
            put("password", password)
        }
        val req = Request.Builder()
            .url("${baseUrl.trimEnd('/')}/api/users/login")
            .header("Content-Type", "application/json")
            .post(payload.toString().toRequestBody(jsonMedia))
            .build()
        val obj = executeJson(req)
        obj["token"]?.jsonPrimitive?.contentOrNull
            ?: obj["data"]?.jsonObject?.get("token")?.jsonPrimitive?.contentOrNull
            ?: error(obj["message"]?.jsonPrimitive?.contentOrNull ?: "Login failed")
    }
}
