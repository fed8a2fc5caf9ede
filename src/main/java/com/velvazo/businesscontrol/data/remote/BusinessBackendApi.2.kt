package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/*
 * Suspending calls that read and change approvals, orders, offline orders and products
 * against the backend, each run on the IO dispatcher.
 */
@Singleton
class BusinessBackendApi {

    suspend fun listApprovals(baseUrl: String, token: String, siteId: String, status: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/ai/approvals?status=$status"
                val req = authedGet(url, token, siteId)
                executeJson(req)
            }
        }

    suspend fun decideApproval(baseUrl: String, token: String, siteId: String, approvalId: String, approve: Boolean): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                val action = if (approve) "approve" else "reject"
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/ai/approvals/$approvalId/$action"
                val req = authedPost(url, token, siteId, "{}")
                executeString(req)
            }
        }

    suspend fun listOrders(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/orders"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun updateOrderStatus(baseUrl: String, token: String, siteId: String, orderId: String, status: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/orders/$orderId/status"
                val body = buildJsonObject { put("status", status) }.toString()
                executeJson(authedPut(url, token, siteId, body))
            }
        }

    suspend fun listOfflineOrders(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/offline-orders?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun listProducts(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd(*charArrayOf()) + "/api/products?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

}
