package com.velvazo.businesscontrol.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun BusinessBackendApi.updateCoupon(
    baseUrl: String,
    token: String,
    siteId: String,
    couponId: String,
    code: String,
    discountType: String,
    discountValue: Double,
    minOrder: Double,
    description: String,
    active: Boolean
): Result<JsonObject> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedType = when (discountType.lowercase()) {
            "fixed", "flat" -> "fixed"
            else -> "percent"
        }
        val payload = buildJsonObject {
            put("code", code.trim().uppercase())
            put("type", normalizedType)
            put("value", discountValue)
            put("minOrder", minOrder)
            put("description", description.trim())
            put("active", active)
        }
        val req = authedPut(
            "${baseUrl.trimEnd('/')}/api/coupons/$couponId",
            token,
            siteId,
            payload.toString()
        )
        executeJson(req)
    }
}
