package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

// Workshop job card, technician and quotation calls. Each checks the saved sign-in and the
// active business before it calls the backend; a blank siteId falls back to the active business.
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {
    /**
     * Failures come back as a failed Result rather than being thrown. The sign-in check runs
     * first, so if both the token and the active business are blank, the caller gets the sign-in
     * message.
     */
    suspend fun deleteWorkshopJobCard(siteId: String, jobCardId: String): Result<JsonObject> {
        // Settings are read once, so the token, base URL and fallback site used in this call all
        // come from the same snapshot.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active business is required even when the caller passes an explicit siteId.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // ifBlank also treats whitespace as blank. For example, siteId "" or "  " with
        // activeSiteId "s1" sends "s1", while siteId "s2" sends "s2".
        return backendApi.deleteWorkshopJobCard(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, jobCardId)
    }

    // ── Technicians ───────────────────────────────────────────────────────────

    suspend fun listWorkshopTechnicians(siteId: String): Result<JsonObject> {
        // Same guard order and siteId fallback as the job card delete.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listWorkshopTechnicians(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * Leaving out role and bayOrRamp sends "Mechanic" and an empty bay to the backend.
     */
    suspend fun createWorkshopTechnician(siteId: String, name: String, phone: String, specialty: String, role: String = "Mechanic", bayOrRamp: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // Arguments go in the order name, phone, specialty, role, bayOrRamp. The update call below
        // uses a different order, so check each position when editing either one.
        return backendApi.createWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, name, phone, specialty, role, bayOrRamp)
    }

    /**
     * active defaults to true, so an update that leaves it out marks the technician active.
     * Callers must pass false to deactivate.
     */
    suspend fun updateWorkshopTechnician(siteId: String, techId: String, name: String, role: String, phone: String, specialty: String, bayOrRamp: String = "", active: Boolean = true): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // Here role comes right after name, unlike the create call.
        return backendApi.updateWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, techId, name, role, phone, specialty, bayOrRamp, active)
    }

    suspend fun deleteWorkshopTechnician(siteId: String, techId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // The result is the backend's JsonObject response.
        return backendApi.deleteWorkshopTechnician(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, techId)
    }

    // ── Quotations ────────────────────────────────────────────────────────────

    suspend fun listWorkshopQuotations(siteId: String): Result<JsonObject> {
        // Lists quotations for the resolved site, using the same sign-in and business checks.
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listWorkshopQuotations(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

}
