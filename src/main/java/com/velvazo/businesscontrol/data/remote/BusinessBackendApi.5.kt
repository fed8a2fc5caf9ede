package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class BusinessBackendApi {

    /** Lists the site's bookings for the business owner. */
    suspend fun listBookings(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedGet(
                        "${baseUrl.trimEnd(*charArrayOf())}/api/bookings/business-owner?siteId=$siteId",
                        token, siteId,
                    )
                )
            }
        }

    /** Sets the status of a booking. */
    suspend fun updateBookingStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        bookingId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd(*charArrayOf())}/api/bookings/$bookingId/status",
                    token, siteId, body,
                )
            )
        }
    }

    /** Lists the site's service bookings for the provider. */
    suspend fun listServiceBookings(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedGet(
                        "${baseUrl.trimEnd(*charArrayOf())}/api/service-bookings/provider?siteId=$siteId",
                        token, siteId,
                    )
                )
            }
        }

    /** Sets the status of a service booking. */
    suspend fun updateServiceBookingStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        bookingId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd(*charArrayOf())}/api/service-bookings/$bookingId/status",
                    token, siteId, body,
                )
            )
        }
    }
}
