/*
 * Wraps each backend call in the same guard. It reads the current settings once and returns a
 * failed Result without contacting the backend if the session token or the active site is blank.
 * Otherwise it forwards the base URL, the token, the resolved site id and the call's own arguments
 * to BusinessBackendApi. No state is kept between calls, and whatever Result the backend produces
 * is returned unchanged.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

/*
 * This file shows part of the BusinessRepository class: the calls that delete
 * coupons, read the notifications feed and integrations, revoke API keys and
 * manage webhooks against the business backend, each resolving the signed-in
 * settings and the site first.
 *
 * Members used here, declared in other parts of the class:
 *   suspend fun createAndBindMcpKey_0E7RQCE(siteId: String, name: String = "GetHub Mobile Control"): Result<String>
 */
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {
    /**
     * couponId is passed through unchecked, so a blank value reaches the backend as is; only the
     * session and the business selection are validated here.
     */
    suspend fun deleteCoupon_0E7RQCE(
        siteId: String,
        couponId: String,
    ): Result<JsonObject> {
        // The settings value is read once, so the token, base URL and active site used below all
        // come from one snapshot, even if preferences change while the call suspends.
        val settings = appPrefs.settings.value
        // The sign-in check comes first, so when both token and active site are blank the caller
        // sees the sign-in error. The active-site check applies even when an explicit siteId is
        // passed: siteId "s2" with no selected business still fails with "Select a business
        // first".
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        // On a guard failure no request is made; on success the backend's Result, including any
        // failure it reports, is handed back as is.
        return if (err != null) Result.failure(err) else backendApi.deleteCoupon_yxL6bBk(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            // A blank site id falls back to the active business.
            siteId = siteId.ifBlank { settings.activeSiteId },
            couponId = couponId,
        )
    }

    // ── Notifications ────────────────────────────────────────────────────────

    suspend fun getNotificationsFeed_gIAlu_s(
        siteId: String,
    ): Result<JsonObject> {
        // This uses the same guard as deleteCoupon_0E7RQCE. The feed is read for the given siteId,
        // or for the active business when siteId is blank.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.getNotificationsFeed_BWLJW6A(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    // ── Integrations ─────────────────────────────────────────────────────────

    suspend fun getIntegrations_gIAlu_s(
        siteId: String,
    ): Result<JsonObject> {
        // With activeSiteId "s1" and siteId "", the integrations of "s1" are requested.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.getIntegrations_BWLJW6A(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    /**
     * keyId is forwarded unchecked; only the session and the business selection are validated
     * before the revoke request.
     */
    suspend fun revokeApiKey_0E7RQCE(
        siteId: String,
        keyId: String,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.revokeApiKey_yxL6bBk(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            keyId = keyId,
        )
    }

    // ── Webhooks ──────────────────────────────────────────────────────────────

    suspend fun createWebhook_BWLJW6A(
        siteId: String,
        url: String,
        events: List<String> = listOf("*"),
    ): Result<JsonObject> {
        // When the caller omits events, it defaults to a one-element list holding "*". url and
        // events are forwarded without validation.
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.createWebhook_hUnOzRk(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            url = url,
            events = events,
        )
    }

    /**
     * url, events and active are always sent together, so a caller that omits events or active
     * sends the defaults listOf("*") and true in the request.
     */
    suspend fun updateWebhook_hUnOzRk(
        siteId: String,
        webhookId: String,
        url: String,
        events: List<String> = listOf("*"),
        active: Boolean = true,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        return if (err != null) Result.failure(err) else backendApi.updateWebhook_eH_QyT8(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            webhookId = webhookId,
            url = url,
            events = events,
            active = active,
        )
    }

    /**
     * As in revokeApiKey_0E7RQCE, only the session and the selected business are checked;
     * webhookId goes to the backend as given.
     */
    suspend fun deleteWebhook_0E7RQCE(
        siteId: String,
        webhookId: String,
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        val err = when {
            settings.authToken.isBlank() -> IllegalStateException("Sign in as Business Owner first")
            settings.activeSiteId.isBlank() -> IllegalStateException("Select a business first")
            else -> null
        }
        // With activeSiteId "s1" and siteId "", the delete targets webhookId under "s1".
        return if (err != null) Result.failure(err) else backendApi.deleteWebhook_yxL6bBk(
            baseUrl = settings.normalizedApiBaseUrl,
            sessionToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            webhookId = webhookId,
        )
    }
}
