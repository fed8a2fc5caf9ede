/*
 * Wraps the backend's FAQ and category endpoints for the business owner screens. Each method reads
 * one snapshot of the saved settings, checks the sign-in token and then the active business, and
 * only then calls the matching backendApi method with the normalized base URL and token. If a
 * check fails, the method returns a failed Result without calling the backend. The class keeps no
 * state of its own, so signing in and choosing a business must already be saved in AppPrefs before
 * any call.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

// FAQ and category operations read the saved settings, require a sign-in and a
// selected business, and then call the backend API. A blank siteId falls back
// to the active business.
@Singleton
class BusinessRepository @Inject constructor(
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs
) {
    /**
     * Returns whatever Result the backend gives, so network or server errors arrive in the same
     * Result as the local check failures.
     */
    suspend fun createFaq(siteId: String, question: String, answer: String): Result<JsonObject> {
        // Reads the settings once, so every later check and the request use the same token and
        // business even if the settings change meanwhile.
        val settings = appPrefs.settings.value
        // The token is checked before the business, so a user who is signed out and has no
        // business selected sees only the sign-in message.
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        // For example, siteId "" with activeSiteId "abc" gives "abc", while siteId "xyz" keeps
        // "xyz" whatever business is active.
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        // This checks the saved active business, not resolvedSiteId, so a call with siteId "xyz"
        // still fails while activeSiteId is blank.
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            question = question,
            answer = answer
        )
    }

    /**
     * Follows the same steps as createFaq, but faqId is passed through as given, with no blank
     * check here.
     */
    suspend fun updateFaq(siteId: String, faqId: String, question: String, answer: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            faqId = faqId,
            question = question,
            answer = answer
        )
    }

    /**
     * Follows the same steps as createFaq and sends only the site and the faqId, which is not
     * checked here.
     */
    suspend fun deleteFaq(siteId: String, faqId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteFaq(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            faqId = faqId
        )
    }

    /**
     * The only read operation here, but it has the same sign-in and business checks as the writes.
     */
    suspend fun listCategories(siteId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.listCategories(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId
        )
    }

    /**
     * If the caller gives no type or icon, the request sends "product" and an empty icon.
     */
    suspend fun createCategory(
        siteId: String,
        name: String,
        description: String,
        type: String = "product",
        icon: String = ""
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.createCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            name = name,
            description = description,
            type = type,
            icon = icon
        )
    }

    /**
     * Unlike createCategory, every field must be given, so an update always sends type and icon
     * values chosen by the caller.
     */
    suspend fun updateCategory(
        siteId: String,
        categoryId: String,
        name: String,
        type: String,
        icon: String,
        description: String
    ): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.updateCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            categoryId = categoryId,
            name = name,
            type = type,
            icon = icon,
            description = description
        )
    }

    /**
     * Follows the same steps as the other methods and forwards categoryId unchanged, so checking
     * that it is not blank is left to the caller or the backend.
     */
    suspend fun deleteCategory(siteId: String, categoryId: String): Result<JsonObject> {
        val settings = appPrefs.settings.value
        if (settings.authToken.isBlank()) {
            return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        }
        val resolvedSiteId = siteId.ifBlank { settings.activeSiteId }
        if (settings.activeSiteId.isBlank()) {
            return Result.failure(IllegalStateException("Select a business first"))
        }
        return backendApi.deleteCategory(
            baseUrl = settings.normalizedApiBaseUrl,
            accessToken = settings.authToken,
            siteId = resolvedSiteId,
            categoryId = categoryId
        )
    }

}
