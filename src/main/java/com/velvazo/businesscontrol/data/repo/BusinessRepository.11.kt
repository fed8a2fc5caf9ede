/*
 * Forwards workshop quotation, website overview, page, basic-info and FAQ requests to the backend
 * API, guarding each against missing sign-in or business selection. Every method reads one
 * settings snapshot from appPrefs and checks it in the same order: a blank auth token fails first,
 * then a blank active site id. Only when both are present does it call backendApi with the
 * normalized base URL and the token. A blank siteId argument falls back to the active site id.
 * Each backend Result is returned unchanged, and the class keeps no state beyond its two injected
 * collaborators.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs
) {

    /**
     * Guard failures come back as Result.failure, never as a thrown exception, so callers handle
     * both cases through the same Result.
     */
    suspend fun createWorkshopQuotation(
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        notes: String
    ): Result<JsonObject> {
        // Read once into a local so the token, base URL and site id sent in this request all come
        // from the same snapshot, even if settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // Checked before the site id, so with both blank the caller gets the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // This guard runs even when the caller passes a non-blank siteId, so an explicit site
        // still fails while no active business is selected.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        // ifBlank also replaces whitespace-only ids: siteId "" or "  " with active site "s1" sends
        // "s1", while siteId "s2" sends "s2" whatever the active site is.
        return backendApi.createWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            notes = notes
        )
    }

    /**
     * Same guards and siteId fallback as createWorkshopQuotation; quotationId is passed through
     * unchecked, so a blank one reaches the backend as is.
     */
    suspend fun updateWorkshopQuotation(
        siteId: String,
        quotationId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        status: String,
        notes: String = ""
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            quotationId = quotationId,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            status = status,
            notes = notes
        )
    }

    /**
     * Follows the same guard order; the returned JsonObject is whatever the backend sends back for
     * the delete.
     */
    suspend fun deleteWorkshopQuotation(siteId: String, quotationId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteWorkshopQuotation(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            quotationId = quotationId
        )
    }

    /**
     * Read-only request that needs only the site id, after the same token and active-site checks.
     */
    suspend fun getWebsiteOverview(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.getWebsiteOverview(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * Same pattern as getWebsiteOverview, differing only in the backend endpoint called.
     */
    suspend fun listSitePages(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listSitePages(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * The name, description, phone and email values are forwarded without validation, so empty
     * strings reach the backend unchanged.
     */
    suspend fun updateWebsiteBasicInfo(
        siteId: String,
        name: String,
        description: String,
        phone: String,
        email: String
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateWebsiteBasicInfo(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            name = name,
            description = description,
            phone = phone,
            email = email
        )
    }

    /**
     * Last of the site-scoped reads; it uses the same token-then-site guards and blank-siteId
     * fallback as every method above.
     */
    suspend fun listFaqs(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listFaqs(
            baseUrl = settings.normalizedApiBaseUrl,
            authToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

}
