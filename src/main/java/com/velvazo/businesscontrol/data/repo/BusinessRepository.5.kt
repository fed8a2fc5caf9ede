/*
 * Gates each backend call for leads, finance entries and tasks on the stored sign-in and business
 * selection, then forwards it to the backend API. Every method reads the current settings from
 * AppPrefs and returns a failed Result if the auth token or active site is blank. Otherwise it
 * passes the normalized base URL, token and resolved site id on, and returns the API's Result
 * unchanged.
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
    private val appPrefs: AppPrefs,
) {
    suspend fun deleteLeadRest(siteId: String, leadId: String): Result<JsonObject> {
        // Reading .value once means the token, site and URL all come from the same snapshot, even
        // if settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so when both are blank the caller sees the sign-in
        // message; failures come back as a Result rather than being thrown.
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // The active site must be set even when an explicit siteId is passed, because this check
        // ignores the argument.
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // A blank siteId falls back to the active site: passing "" with activeSiteId "s1" targets
        // s1, while passing "s2" targets s2 whatever the selection.
        return backendApi.deleteLead(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, leadId)
    }

    suspend fun analyzeLeadRest(siteId: String, leadId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.analyzeLead(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, leadId)
    }

    suspend fun getFinanceSummary(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.getFinanceSummary(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

    /**
     * paymentMethod defaults to "upi", and partyName and notes default to empty strings; amount is
     * passed through without any check here.
     */
    suspend fun addFinanceEntry(
        siteId: String, type: String, title: String, amount: Double, category: String,
        paymentMethod: String = "upi", partyName: String = "", notes: String = "",
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.addFinanceEntry(
            settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId },
            type, title, amount, category, paymentMethod, partyName, notes,
        )
    }

    /**
     * Takes the same fields as addFinanceEntry plus entryId, which follows the site id in the API
     * argument order.
     */
    suspend fun updateFinanceEntry(
        siteId: String, entryId: String, type: String, title: String, amount: Double, category: String,
        paymentMethod: String = "upi", partyName: String = "", notes: String = "",
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateFinanceEntry(
            settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId },
            entryId, type, title, amount, category, paymentMethod, partyName, notes,
        )
    }

    suspend fun deleteFinanceEntry(siteId: String, entryId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.deleteFinanceEntry(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId }, entryId)
    }

    suspend fun listTasks(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (settings.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listTasks(settings.normalizedApiBaseUrl, settings.authToken, siteId.ifBlank { settings.activeSiteId })
    }

}
