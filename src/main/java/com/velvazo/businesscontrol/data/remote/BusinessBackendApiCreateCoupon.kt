package com.velvazo.businesscontrol.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun BusinessBackendApi.createCoupon(
    baseUrl: String,
    token: String,
    siteId: String,
    code: String,
    discountType: String,
    discountValue: Double,
    minOrder: Double,
    description: String,
    active: Boolean
): Result<JsonObject> = withContext(Dispatchers.IO) {
    runCatching {
        // "fixed" and "flat" map to "fixed"; any other type is sent as "percent"
        val normalized = when (discountType.lowercase()) {
            "fixed", "flat" -> "fixed"
            else -> "percent"
        }

        val payload = buildJsonObject {
            put("code", code.trim().uppercase())
            put("type", normalized)
            put("value", discountValue)
            if (minOrder > 0.0) put("minOrder", minOrder)
            if (description.isNotBlank()) put("description", description.trim())
            put("active", active)
        }
        val req = authedPost(
            "${baseUrl.trimEnd('/')}/api/coupons",
            token,
            siteId,
            payload.toString()
        )
        executeJson(req)
    }
}
