/*
 * Wraps the owner-side staff and task calls to the backend, adding the stored credentials and site
 * to each request. Every method takes one snapshot of the app settings and turns a missing token
 * or missing active site into a failed Result without touching the network. Otherwise it forwards
 * its arguments to the matching BusinessBackendApi method with the normalized base URL and token,
 * and returns that call's Result unchanged. The class holds no state of its own between calls
 * beyond its two injected dependencies.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

// Each call needs a signed-in owner and an active business; a blank siteId falls back to the
// active site from the stored settings.
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs
) {
    /**
     * Omitted phone, email and bio are sent as empty strings, and active defaults to true, so a
     * bare call creates an active staff member.
     */
    suspend fun createStaff(
        siteId: String, name: String, role: String,
        phone: String = "", email: String = "", bio: String = "", active: Boolean = true
    ): Result<JsonObject> {
        // Reading the settings once into a local keeps the token, site and base URL of this call
        // consistent even if the stored settings change while the request is suspended.
        val settings = appPrefs.settings.value
        // The token is checked before the site, so when both are missing the caller gets the
        // sign-in message, not the select-business one.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // This check runs even when the caller passes an explicit siteId: with activeSiteId blank,
        // a call with siteId "s2" still fails here.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createStaff(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            name = name,
            role = role,
            phone = phone,
            email = email,
            bio = bio,
            active = active
        )
    }

    /**
     * Only name, role, bio and active are forwarded along with the ids; contact fields cannot be
     * changed through this method.
     */
    suspend fun updateStaff(
        siteId: String, staffId: String, name: String, role: String,
        bio: String = "", active: Boolean = true
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateStaff(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            staffId = staffId,
            name = name,
            role = role,
            bio = bio,
            active = active
        )
    }

    /**
     * Returns the backend's JSON as is; any shaping of the staff list is left to the caller.
     */
    suspend fun listStaff(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listStaff(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId }
        )
    }

    /**
     * An omitted description is sent as an empty string.
     */
    suspend fun createTask(siteId: String, title: String, priority: String, description: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createTask(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            title = title,
            priority = priority,
            description = description
        )
    }

    /**
     * Sends the full set of editable task fields, including status, in one request.
     */
    suspend fun updateTask(siteId: String, taskId: String, title: String, priority: String, status: String, description: String = ""): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateTask(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId,
            title = title,
            priority = priority,
            status = status,
            description = description
        )
    }

    /**
     * Changes only the status, leaving the task's other fields out of the request, unlike
     * updateTask.
     */
    suspend fun updateTaskStatus(siteId: String, taskId: String, status: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateTaskStatus(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId,
            status = status
        )
    }

    /**
     * The backend's response is returned even on deletion, so callers read success or failure from
     * the Result.
     */
    suspend fun deleteTask(siteId: String, taskId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteTask(
            apiBaseUrl = settings.normalizedApiBaseUrl,
            token = settings.authToken,
            siteId = siteId.ifBlank { settings.activeSiteId },
            taskId = taskId
        )
    }
}
