/*
 * Brokers business-owner calls to the backend by reading one snapshot of the app settings,
 * checking that a sign-in token and a business are present, choosing the site id, and then handing
 * the call to BusinessBackendApi with the normalized base URL and token. Each method returns the
 * backend's Result unchanged or a failure made before any network call. Key creation also parses
 * the response and saves the key into the app settings, so later reads of those settings see it.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Repository that brokers business-side calls to the backend.
 */
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {

    /**
     * Falls back to the active site when siteId is blank, then checks the resolved id: siteId ""
     * with activeSiteId "abc" uses "abc", while both blank fails before the backend is called.
     */
    suspend fun createAndBindMcpKey(siteId: String, name: String): Result<String> {
        // The settings are read once, so the token, URL and site id all come from the same
        // snapshot even if the settings change while the call is suspended.
        val s = appPrefs.settings.value
        val sid = siteId.ifBlank { s.activeSiteId }
        if (s.authToken.isBlank() || sid.isBlank()) {
            return Result.failure(IllegalStateException("Sign in and select a business first"))
        }
        // The key is requested with "write" scope; getOrElse returns from the whole function, so a
        // backend failure comes back as it is and nothing is stored.
        val json = backendApi.createApiKey(
            baseUrl = s.normalizedApiBaseUrl,
            authToken = s.authToken,
            siteId = sid,
            name = name,
            scope = "write",
        ).getOrElse { return Result.failure(it) }
        // Parsing and storing the key may throw; any failure becomes a failed result.
        return runCatching {
            // The key may come nested under "data" or at the top level.
            val key = json["data"]?.jsonObject?.get("key")?.jsonPrimitive?.contentOrNull
                ?: json["key"]?.jsonPrimitive?.contentOrNull
                ?: return Result.failure(IllegalStateException("API key missing in response"))
            // Only reached when a key was found; it replaces any earlier backendApiKey. A missing
            // key returns from the function before this line, so nothing is saved.
            appPrefs.update { it.copy(backendApiKey = key) }
            key
        }
    }

    // ─── Workshop Operations ────────────────────────────────────────────────────────

    suspend fun getWorkshopOverview(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        // Every workshop method fails first without a token, which gives the owner sign-in
        // message.
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active site must be set even when the caller passes a siteId: siteId "x" with
        // activeSiteId "" still fails here.
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // An explicit siteId wins; a blank one uses the active site.
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.getWorkshopOverview(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * Uses the same guards and site choice as the overview call; the backend's JSON object is
     * returned unparsed.
     */
    suspend fun listWorkshopJobCards(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.listWorkshopJobCards(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * Fields go to the backend as given, with no checks here; priority is "normal" when the caller
     * leaves it out.
     */
    suspend fun createWorkshopJobCard(
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        complaint: String,
        priority: String = "normal",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.createWorkshopJobCard(
            baseUrl = s.normalizedApiBaseUrl,
            authToken = s.authToken,
            siteId = sid,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            serviceType = serviceType,
            complaint = complaint,
            priority = priority,
        )
    }

    /**
     * jobCardId is not checked here; priority "normal" and customerNotes "" are sent when the
     * caller leaves them out.
     */
    suspend fun updateWorkshopJobCard(
        siteId: String,
        jobCardId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        priority: String = "normal",
        customerNotes: String = "",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.updateWorkshopJobCard(
            baseUrl = s.normalizedApiBaseUrl,
            authToken = s.authToken,
            siteId = sid,
            jobCardId = jobCardId,
            customerName = customerName,
            customerPhone = customerPhone,
            vehicleMake = vehicleMake,
            vehicleModel = vehicleModel,
            regNumber = regNumber,
            serviceType = serviceType,
            priority = priority,
            customerNotes = customerNotes,
        )
    }

    /**
     * status is passed as a raw string, and this layer does not check it against any set of
     * values.
     */
    suspend fun updateWorkshopJobCardStatus(siteId: String, jobCardId: String, status: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.updateWorkshopJobCardStatus(s.normalizedApiBaseUrl, s.authToken, sid, jobCardId, status)
    }
}
