/*
 * Guards each backend booking and lead call with the saved settings. Every method reads one
 * snapshot of AppPrefs settings, fails with IllegalStateException when the auth token or active
 * site id is blank, and otherwise forwards the call with the normalized base URL and bearer token.
 * A blank siteId argument is replaced by the active site id. Local check failures and the
 * backend's own Result<JsonObject> reach callers the same way.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.prefs.AppSettings
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

/**
 * Holds no state of its own beyond the injected API and prefs, so the one shared instance reads
 * fresh settings on every call.
 */
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {
    suspend fun listBookings(siteId: String): Result<JsonObject> {
        // The settings are read once, so both checks and the request use the same token and site
        // even if the settings change while the call is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so a signed-out user with no site selected gets
        // the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // An active site is required even when the caller names one: siteId "s2" with activeSiteId
        // "" still fails, while siteId "" with activeSiteId "s1" sends "s1".
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listBookings(
            baseUrl = settings.normalizedApiBaseUrl,
            bearerToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
        )
    }

    /**
     * The status string is passed through unchecked, so the backend alone decides which values it
     * accepts.
     */
    suspend fun updateBookingStatus(siteId: String, bookingId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateBookingStatus(
            baseUrl = settings.normalizedApiBaseUrl,
            bearerToken = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            bookingId = bookingId,
            status = status,
        )
    }

    /**
     * Uses the same guard order and site fallback as listBookings, but calls the service-booking
     * endpoint.
     */
    suspend fun listServiceBookings(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listServiceBookings(
            baseUrl = s.normalizedApiBaseUrl,
            bearerToken = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
        )
    }

    /**
     * Mirrors updateBookingStatus for service bookings, with bookingId and status forwarded
     * without any check.
     */
    suspend fun updateServiceBookingStatus(siteId: String, bookingId: String, status: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateServiceBookingStatus(
            baseUrl = s.normalizedApiBaseUrl,
            bearerToken = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            bookingId = bookingId,
            status = status,
        )
    }

    /**
     * Forwards the lead list request once the token and active-site checks pass.
     */
    suspend fun listLeadsRest(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.listLeads(
            baseUrl = s.normalizedApiBaseUrl,
            bearerToken = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
        )
    }

    /**
     * The name, phone, email and msg fields are forwarded as given, including blank ones, because
     * this method does no field validation.
     */
    suspend fun createLeadRest(siteId: String, name: String, phone: String, email: String, msg: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.createLead(
            baseUrl = s.normalizedApiBaseUrl,
            bearerToken = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            name = name, phone = phone, email = email, msg = msg,
        )
    }

    /**
     * Every optional field defaults to an empty string and is sent as given. This method does not
     * drop blank fields, so a caller that sets only status still passes empty values for the
     * others.
     */
    suspend fun updateLeadRest(
        siteId: String, leadId: String,
        status: String = "", priority: String = "",
        name: String = "", phone: String = "", email: String = "", company: String = "", note: String = "",
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        return backendApi.updateLead(
            baseUrl = s.normalizedApiBaseUrl,
            bearerToken = s.authToken,
            siteId = siteId.ifBlank { s.activeSiteId },
            leadId = leadId,
            status = status, priority = priority, name = name, phone = phone, email = email, company = company, note = note,
        )
    }
}
