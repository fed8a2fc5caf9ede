package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessBackendApi {

    // ── Reviews ───────────────────────────────────────────────────────────────

    suspend fun moderateReview(
        baseUrl: String, token: String, siteId: String, reviewId: String, status: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/reviews/admin/$reviewId/moderate"
            executeJson(authedPatch(url, token, siteId, body))
        }
    }

    suspend fun deleteReview(
        baseUrl: String, token: String, siteId: String, reviewId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd(*charArrayOf())}/api/reviews/admin/$reviewId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    // ── Coupons ───────────────────────────────────────────────────────────────

    suspend fun listCoupons(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd(*charArrayOf())}/api/coupons", token, siteId))
            }
        }

    suspend fun createCoupon(
        baseUrl: String, token: String, siteId: String,
        code: String, discountType: String, discountValue: Double,
        minOrder: Double = 0.0, description: String = "", active: Boolean = true
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/coupons"
            val req = authedPost(
                url, token, siteId,
                buildJsonObject {
                    put("code", code.uppercase())
                    put("discount_type", discountType)
                    put("discount_value", discountValue)
                    put("min_order", minOrder)
                    put("description", description)
                    put("active", active)
                }.toString()
            )
            executeJson(req)
        }
    }

    suspend fun updateCoupon(
        baseUrl: String, token: String, siteId: String, couponId: String,
        code: String, discountType: String, discountValue: Double,
        minOrder: Double = 0.0, description: String = "", active: Boolean = true
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/coupons/$couponId"
            val req = authedPatch(
                url, token, siteId,
                buildJsonObject {
                    put("code", code.uppercase())
                    put("discount_type", discountType)
                    put("discount_value", discountValue)
                    put("min_order", minOrder)
                    put("description", description)
                    put("active", active)
                }.toString()
            )
            executeJson(req)
        }
    }

}
