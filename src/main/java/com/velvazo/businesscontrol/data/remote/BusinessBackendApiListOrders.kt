package com.velvazo.businesscontrol.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

internal suspend fun BusinessBackendApi.listOrders(
    baseUrl: String,
    token: String,
    siteId: String
): Result<JsonObject> = withContext(Dispatchers.IO) {
    runCatching {
        // Try admin all-orders endpoint first, fallback to generic orders endpoint.
        val adminPath = "${baseUrl.trimEnd('/')}/api/orders/admin/all?siteId=$siteId"
        val fallbackPath = "${baseUrl.trimEnd('/')}/api/orders?siteId=$siteId"
        val adminResult = adminPath.let { runCatching { executeJson(authedGet(it, token, siteId)) } }
        val finalResult = if (adminResult.isFailure) {
            runCatching { executeJson(authedGet(fallbackPath, token, siteId)) }.getOrThrow()
        } else {
            adminResult.getOrThrow()
        }
        finalResult
    }
}
