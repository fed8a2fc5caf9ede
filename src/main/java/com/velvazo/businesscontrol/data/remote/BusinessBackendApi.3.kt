package com.velvazo.businesscontrol.data.remote

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Product create, update and delete calls.
@Singleton
class BusinessBackendApi {

    suspend fun createProduct(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        price: Double,
        stock: Int,
        description: String,
        categoryId: String,
        sku: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("siteId", siteId)
                put("name", name.trim())
                put("price", price)
                put("stock", stock)
                if (description.isNotBlank()) put("description", description.trim())
                // Only a 24-character id is sent as the category
                if (categoryId.length == 24) put("category", categoryId)
                if (sku.isNotBlank()) put("", sku.trim())
                if (status in listOf("active", "draft", "archived")) put("status", status)
            }
            executeJson(authedPost(baseUrl.trimEnd('/') + "/api/products", token, siteId, body.toString()))
        }
    }

    suspend fun updateProduct(
        baseUrl: String,
        token: String,
        siteId: String,
        productId: String,
        name: String,
        price: Double,
        stock: Int,
        categoryId: String = "",
        sku: String = "",
        description: String = "",
        status: String = "active",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("price", price)
                put("stock", stock)
                put("description", description.trim())
                if (categoryId.length == 24) put("category", categoryId)
                if (sku.isNotBlank()) put("", sku.trim())
                if (status in listOf("active", "draft", "archived")) put("status", status)
            }
            executeJson(
                authedPut("${baseUrl.trimEnd('/')}/api/products/$productId", token, siteId, body.toString())
            )
        }
    }

    suspend fun deleteProduct(
        baseUrl: String,
        token: String,
        siteId: String,
        productId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedDelete("${baseUrl.trimEnd('/')}/api/products/$productId", token, siteId))
        }
    }
}
