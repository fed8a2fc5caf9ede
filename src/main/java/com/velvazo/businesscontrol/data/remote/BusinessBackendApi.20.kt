package com.velvazo.businesscontrol.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

/**
 * Client REST du backend métier : FAQ, catégories, … — base `baseUrl`.
 *
 * Les chemins sont au niveau racine (`/api/categories`, …), sans préfixe supplémentaire.
 */
@Singleton
class BusinessBackendApi @Inject constructor(
    private val httpClient: OkHttpClient,
) {

    suspend fun deleteFaq(
        baseUrl: String,
        token: String,
        siteId: String,
        faqId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        try {
            Result.success(
                executeJson(
                    authedDelete(
                        baseUrl.trimEnd('/', '\\') + "" + faqId,
                        token,
                        siteId,
                    ),
                ),
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /** GET /api/categories?siteId= */
    suspend fun listCategories(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        try {
            Result.success(
                executeJson(authedGet("${baseUrl.trimEnd('/')}/api/categories?siteId=$siteId", token, siteId)),
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * POST /api/categories
     * @param type product | service | both (défaut product)
     * @param icon icône optionnelle, envoyée seulement si non vide
     */
    suspend fun createCategory(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        description: String,
        type: String = "product",
        icon: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        try {
            val body = buildJsonObject {
                put("siteId", siteId)
                put("name", name.trim())
                if (type in listOf("product", "service", "both")) {
                    put("type", type)
                }
                if (icon.isNotBlank()) {
                    put("icon", icon.trim())
                }
                if (description.isNotBlank()) {
                    put("description", description.trim())
                }
            }.toString()
            Result.success(
                executeJson(authedPost("${baseUrl.trimEnd('/')}/api/categories", token, siteId, body)),
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * PUT /api/categories/:categoryId — remplacer les champs éditables.
     */
    suspend fun updateCategory(
        baseUrl: String,
        token: String,
        siteId: String,
        categoryId: String,
        name: String,
        type: String,
        icon: String,
        description: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        try {
            val body = buildJsonObject {
                put("name", name.trim())
                if (type in listOf("product", "service", "both")) {
                    put("type", type)
                }
                put("icon", icon.trim())
                put("description", description.trim())
            }.toString()
            Result.success(
                executeJson(
                    authedPut("${baseUrl.trimEnd('/')}/api/categories/$categoryId", token, siteId, body),
                ),
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

}
