/*
 * Guards and forwards coupon, review and staff requests to BusinessBackendApi. Each suspend method
 * reads one snapshot of the stored settings from AppPrefs. If there is no auth token or no active
 * site id, it returns a failed Result holding an IllegalStateException. Otherwise it passes the
 * normalized base URL, the token, the resolved site id and its own arguments to the matching
 * backend call, and returns that call's Result as is. The repository holds no state of its own, so
 * its methods can be called in any order.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

/**
 * Coupon, review and staff calls. Each of them checks the signed-in session and the
 * active business before forwarding the request to the backend API.
 */
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {

    suspend fun deleteStaff(siteId: String, staffId: String): Result<JsonObject> {
        // Reading the value once keeps the token, base URL and fallback site id from one snapshot,
        // even if the settings change while the call suspends.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so with neither set the caller gets the sign-in
        // message.
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // This looks only at the stored active site, not the argument, so a business must be
        // selected even when the caller passes a non-blank siteId.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // For example, siteId "" with activeSiteId "s1" deletes on site "s1", while siteId "s2"
        // targets "s2" whatever the active one is.
        return backendApi.deleteStaff(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, staffId)
    }

    suspend fun listReviews(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listReviews(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * The status string is forwarded exactly as given; this method does not check its value.
     */
    suspend fun moderateReview(siteId: String, reviewId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.moderateReview(
            settings.normalizedApiBaseUrl,
            settings.authToken,
            siteId.ifBlank { settings.activeSiteId },
            reviewId,
            status
        )
    }

    suspend fun deleteReview(siteId: String, reviewId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.deleteReview(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, reviewId)
    }

    /**
     * A blank siteId lists the coupons of the active site, following the same fallback as the
     * other calls.
     */
    suspend fun listCoupons(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listCoupons(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * When the caller omits them, minOrder is sent as 0.0, description as an empty string and
     * active as true; value and minOrder are not range-checked here.
     */
    suspend fun createCoupon(siteId: String, code: String, discountType: String, value: Double, minOrder: Double = 0.0, description: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.createCoupon(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, code, discountType, value, minOrder, description, active)
    }

    /**
     * Every field is sent on each update, so an omitted optional argument goes out as its default
     * (0.0, "" or true), not as the coupon's current value.
     */
    suspend fun updateCoupon(siteId: String, couponId: String, code: String, discountType: String, value: Double, minOrder: Double = 0.0, description: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateCoupon(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, couponId, code, discountType, value, minOrder, description, active)
    }

}
