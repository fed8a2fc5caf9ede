/*
 * Wraps backend calls for creating, updating and deleting products and services, and for listing
 * services. Each method takes one read of the app settings and checks them. If a check fails, it
 * returns a failed Result with an IllegalStateException and sends no request. Otherwise it passes
 * the normalized base URL, auth token and resolved site id to BusinessBackendApi and returns that
 * call's Result<JsonObject> unchanged. The class keeps no state of its own between calls.
 */
package com.velvazo.businesscontrol.data.repo

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.remote.BusinessBackendApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject

// Each call needs a signed-in owner and an active business; a blank siteId falls back to the active business.
@Singleton
class BusinessRepository @Inject constructor(
    private val localStore: BusinessLocalStore,
    private val backendApi: BusinessBackendApi,
    private val appPrefs: AppPrefs,
) {
    // ── Products ───────────────────────────────────────────────────────────────

    suspend fun createProduct(
        siteId:     String,
        name:       String,
        price:      Double,
        stock:      Int,
        desc:       String,
        categoryId: String,
        sku:        String,
        status:     String
    ): Result<JsonObject> {
        // Reads the settings once, so the checks and the request all use the same values.
        val s = appPrefs.settings.value
        // The token is checked first, so when both the token and the active business are blank,
        // the caller gets the sign-in message.
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        // An explicit siteId does not skip this check; with no active business, every call fails
        // here.
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        // For example, a siteId of "" with an activeSiteId of "shop1" gives "shop1", while "shop2"
        // is kept as is and is not compared with the active business.
        val sid = siteId.ifBlank { s.activeSiteId }
        // Arguments are passed by position in the order desc, categoryId, sku, status, which must
        // match this API method's parameter order.
        return backendApi.createProduct(s.normalizedApiBaseUrl, s.authToken, sid, name, price, stock, desc, categoryId, sku, status)
    }

    /**
     * Optional fields the caller leaves out are still sent, as empty strings and a status of
     * "active".
     */
    suspend fun updateProduct(
        siteId:    String,
        productId: String,
        name:      String,
        price:     Double,
        stock:     Int,
        categoryId: String = "",
        sku:        String = "",
        desc:       String = "",
        status:     String = "active"
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // The order here is categoryId, sku, desc, status, which differs from createProduct, so
        // each call must follow its own API method's signature.
        return backendApi.updateProduct(s.normalizedApiBaseUrl, s.authToken, sid, productId, name, price, stock, categoryId, sku, desc, status)
    }

    suspend fun deleteProduct(siteId: String, productId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Only the ids are sent, after the same checks that writes go through.
        return backendApi.deleteProduct(s.normalizedApiBaseUrl, s.authToken, sid, productId)
    }

    // ── Services ───────────────────────────────────────────────────────────────

    suspend fun listServices(siteId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Listing still requires a signed-in owner and an active business, even though it only
        // reads data.
        return backendApi.listServices(s.normalizedApiBaseUrl, s.authToken, sid)
    }

    /**
     * desc defaults to an empty string, so callers may leave it out.
     */
    suspend fun createService(
        siteId:          String,
        name:            String,
        price:           Double,
        durationMinutes: Int,
        desc:            String = ""
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        return backendApi.createService(s.normalizedApiBaseUrl, s.authToken, sid, name, price, durationMinutes, desc)
    }

    suspend fun updateService(
        siteId:          String,
        serviceId:       String,
        name:            String,
        price:           Double,
        durationMinutes: Int,
        desc:            String = ""
    ): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // Name, price, duration and desc are all sent together, and a desc the caller leaves out
        // goes as an empty string.
        return backendApi.updateService(s.normalizedApiBaseUrl, s.authToken, sid, serviceId, name, price, durationMinutes, desc)
    }

    suspend fun deleteService(siteId: String, serviceId: String): Result<JsonObject> {
        val s = appPrefs.settings.value
        if (s.authToken.isBlank()) return Result.failure(IllegalStateException("Sign in as Business Owner first"))
        if (s.activeSiteId.isBlank()) return Result.failure(IllegalStateException("Select a business first"))
        val sid = siteId.ifBlank { s.activeSiteId }
        // The same checks apply as in deleteProduct, and a blank siteId resolves to the active
        // business in the same way.
        return backendApi.deleteService(s.normalizedApiBaseUrl, s.authToken, sid, serviceId)
    }
}
