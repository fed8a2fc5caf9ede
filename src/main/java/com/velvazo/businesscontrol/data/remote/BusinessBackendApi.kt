package com.velvazo.businesscontrol.data.remote

import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.model.UserProfile
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class BusinessBackendApi @Inject constructor(
    private val okHttp: OkHttpClient,
    private val json: Json,
) {

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    // --- Public API ---

    /** Login — returns the auth token or error */
    suspend fun login(baseUrl: String, email: String, password: String): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = buildJsonObject {
                    put("email", email)
                    put("password", password)
                }.toString().toRequestBody(jsonMedia)
                val req = Request.Builder()
                    .url("${baseUrl.trimEnd(*charArrayOf())}/api/auth/login")
                    .post(body)
                    .build()
                val obj = executeJson(req)
                obj["token"]?.jsonPrimitive?.contentOrNull
                    ?: obj["data"]?.jsonObject?.get("token")?.jsonPrimitive?.contentOrNull
                    ?: error("Missing token")
            }
        }

    /** Get user profile — returns user with name, email, role, etc. */
    suspend fun getProfile(baseUrl: String, token: String): Result<UserProfile> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/users/profile", token)
                val obj = executeJson(req)
                val userObj = obj["user"]?.jsonObject ?: obj["data"]?.jsonObject ?: obj
                UserProfile(
                    id = userObj[""]?.jsonPrimitive?.contentOrNull
                        ?: userObj[""]?.jsonPrimitive?.contentOrNull
                        ?: "",
                    name = userObj["name"]?.jsonPrimitive?.contentOrNull ?: "",
                    email = userObj["email"]?.jsonPrimitive?.contentOrNull ?: "",
                    role = userObj["role"]?.jsonPrimitive?.contentOrNull ?: "",
                    raw = userObj.toString(),
                )
            }
        }

    /** Get sites the user is assigned to */
    suspend fun getUserSites(baseUrl: String, token: String): Result<List<SiteSummary>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/site/user-sites", token)
                val obj = executeJson(req)
                val sites = obj["data"]?.jsonObject?.get("sites")?.jsonArray
                    ?: obj["sites"]?.jsonArray
                    ?: emptyList()
                sites.mapNotNull { el ->
                    runCatching { parseSiteSummary(el.jsonObject) }.getOrNull()
                }
            }
        }

    /** Site bootstrap — full site data for the selected site */
    suspend fun getSiteBootstrap(baseUrl: String, token: String, siteId: String): Result<SiteBootstrap> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/site/$siteId/bootstrap", token, siteId)
                val obj = executeJson(req)
                val data = obj["data"]?.jsonObject ?: obj
                parseSiteBootstrap(data)
            }
        }
}
