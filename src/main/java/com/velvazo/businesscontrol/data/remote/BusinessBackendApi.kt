/*
 * Builds authenticated OkHttp requests for a site's business backend, runs them on the IO
 * dispatcher and turns each response into a JSON object, and parses bootstrap payloads into app
 * models. In deleteCategory, the caller's base URL passes through authedDelete and authedBuilder,
 * which add the bearer and optional site headers. executeJson then runs the call, wraps arrays and
 * non-JSON bodies, and throws on non-2xx statuses, and runCatching turns that throw into a failed
 * Result. parseSiteBootstrap reads the site, features and metrics sections, falling back to
 * defaults for absent fields. One leniently configured Json instance is shared by all parsing.
 */
/*
 * Converts a loosely shaped site JSON object into a SiteSummary. Each field is read through an
 * elvis chain that tries alternative keys in turn and ends at a fixed default. Sidebar sections
 * are filtered and deduplicated by id, their sub-items are parsed, and each section goes through
 * IndustryModuleCatalog.enrichSection before it is returned. The class keeps no state between
 * calls.
 */
package com.velvazo.businesscontrol.data.remote

import com.velvazo.businesscontrol.data.model.BootstrapMetrics
import com.velvazo.businesscontrol.data.model.IndustryModuleCatalog
import com.velvazo.businesscontrol.data.model.PrimaryMetric
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SidebarSubItem
import com.velvazo.businesscontrol.data.model.SiteBootstrap
import com.velvazo.businesscontrol.data.model.SiteSummary
import com.velvazo.businesscontrol.data.model.UserProfile
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class BusinessBackendApi @Inject constructor(
    private val okHttp: OkHttpClient,
    private val json: Json,
) {

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    // --- Public API ---

    /** Login — returns the auth token or error */
    suspend fun login(
        baseUrl: String,
        email: String,
        password: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = buildJsonObject {
                put("email", email.trim())
                put("password", password)
            }
            val req = Request.Builder()
                .url("${baseUrl.trimEnd('/')}/api/users/login")
                .header("Content-Type", "application/json")
                .post(payload.toString().toRequestBody(jsonMedia))
                .build()
            val obj = executeJson(req)
            obj["token"]?.jsonPrimitive?.contentOrNull
                ?: obj["data"]?.jsonObject?.get("token")?.jsonPrimitive?.contentOrNull
                ?: error(obj["message"]?.jsonPrimitive?.contentOrNull ?: "Login failed")
        }
    }

    /** Get user profile — returns user with name, email, role, etc. */
    suspend fun getProfile(baseUrl: String, token: String): Result<UserProfile> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd('/')}/api/users/profile", token)
                val obj = executeJson(req)
                val userObj = obj["user"]?.jsonObject ?: obj["data"]?.jsonObject ?: obj
                UserProfile(
                    id = userObj["_id"]?.jsonPrimitive?.contentOrNull
                        ?: userObj["id"]?.jsonPrimitive?.contentOrNull
                        ?: "",
                    name = userObj["name"]?.jsonPrimitive?.contentOrNull ?: "",
                    email = userObj["email"]?.jsonPrimitive?.contentOrNull ?: "",
                    role = userObj["role"]?.jsonPrimitive?.contentOrNull ?: "",
                    rawJson = userObj.toString(),
                )
            }
        }

    /** Get sites the user is assigned to */
    suspend fun getUserSites(baseUrl: String, token: String): Result<List<SiteSummary>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd('/')}/api/site/user-sites", token)
                val obj = executeJson(req)
                val sites = obj["data"]?.jsonObject?.get("sites")?.jsonArray
                    ?: obj["sites"]?.jsonArray
                    ?: emptyList()
                sites.mapNotNull { el ->
                    runCatching { parseSiteSummary(el.jsonObject) }.getOrNull()
                }
            }
        }

    /** Site bootstrap — full site data for the selected site */
    suspend fun getSiteBootstrap(baseUrl: String, token: String, siteId: String): Result<SiteBootstrap> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = authedGet("${baseUrl.trimEnd('/')}/api/site/$siteId/bootstrap", token, siteId)
                val obj = executeJson(req)
                val data = obj["data"]?.jsonObject ?: obj
                parseSiteBootstrap(data)
            }
        }

    /*
     * Suspending calls that read and change approvals, orders, offline orders and products
     * against the backend, each run on the IO dispatcher.
     */
    suspend fun listApprovals(baseUrl: String, token: String, siteId: String, status: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/ai/approvals?status=$status"
                val req = authedGet(url, token, siteId)
                executeJson(req)
            }
        }

    suspend fun decideApproval(baseUrl: String, token: String, siteId: String, approvalId: String, approve: Boolean): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                val action = if (approve) "approve" else "reject"
                val url = baseUrl.trimEnd('/') + "/api/ai/approvals/$approvalId/$action"
                val req = authedPost(url, token, siteId, "{}")
                executeString(req)
            }
        }

    suspend fun listOrders(
        baseUrl: String,
        token: String,
        siteId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            // Try admin all-orders endpoint first, fallback to generic orders endpoint.
            val adminPath = "${baseUrl.trimEnd('/')}/api/orders/admin/all?siteId=$siteId"
            val fallbackPath = "${baseUrl.trimEnd('/')}/api/orders?siteId=$siteId"
            val adminResult = adminPath.let { runCatching { executeJson(authedGet(it, token, siteId)) } }
            val finalResult = if (adminResult.isFailure) {
                runCatching { executeJson(authedGet(fallbackPath, token, siteId)) }.getOrThrow()
            } else {
                adminResult.getOrThrow()
            }
            finalResult
        }
    }

    suspend fun updateOrderStatus(baseUrl: String, token: String, siteId: String, orderId: String, status: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/orders/$orderId/status"
                val body = buildJsonObject { put("status", status) }.toString()
                executeJson(authedPut(url, token, siteId, body))
            }
        }

    suspend fun listOfflineOrders(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/offline-orders?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun listProducts(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/products?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

    // Product create, update and delete calls.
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
                if (sku.isNotBlank()) put("sku", sku.trim())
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
                if (sku.isNotBlank()) put("sku", sku.trim())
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

    // Service calls that list, create, update and delete services on the remote backend.
    // The members below are declared elsewhere in the class and are used here:
    //   fun authedGet(url: String, token: String, siteId: String): Request
    //   fun authedPost(url: String, token: String, siteId: String, body: String): Request
    //   fun authedPut(url: String, token: String, siteId: String, body: String): Request
    //   private fun authedDelete(url: String, token: String, siteId: String): Request
    //   fun executeJson(req: Request): JsonObject
    suspend fun listServices(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/services?siteId=$siteId"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun createService(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        price: Double,
        durationMinutes: Int,
        description: String = ""
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("siteId", siteId)
                put("name", name.trim())
                put("price", price)
                put("duration", durationMinutes)
                if (description.isNotBlank()) put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd('/') + "/api/services"
            executeJson(authedPost(url, token, siteId, body))
        }
    }

    suspend fun updateService(
        baseUrl: String,
        token: String,
        siteId: String,
        serviceId: String,
        name: String,
        price: Double,
        durationMinutes: Int,
        description: String = ""
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("price", price)
                put("duration", durationMinutes)
                put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd('/') + "/api/services/$serviceId"
            executeJson(authedPut(url, token, siteId, body))
        }
    }

    suspend fun deleteService(
        baseUrl: String,
        token: String,
        siteId: String,
        serviceId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = baseUrl.trimEnd('/') + "/api/services/$serviceId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** Lists the site's bookings for the business owner. */
    suspend fun listBookings(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedGet(
                        "${baseUrl.trimEnd('/')}/api/bookings/business-owner?siteId=$siteId",
                        token, siteId,
                    )
                )
            }
        }

    /** Sets the status of a booking. */
    suspend fun updateBookingStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        bookingId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd('/')}/api/bookings/$bookingId/status",
                    token, siteId, body,
                )
            )
        }
    }

    /** Lists the site's service bookings for the provider. */
    suspend fun listServiceBookings(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedGet(
                        "${baseUrl.trimEnd('/')}/api/service-bookings/provider?siteId=$siteId",
                        token, siteId,
                    )
                )
            }
        }

    /** Sets the status of a service booking. */
    suspend fun updateServiceBookingStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        bookingId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd('/')}/api/service-bookings/$bookingId/status",
                    token, siteId, body,
                )
            )
        }
    }

    suspend fun listLeads(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = "${baseUrl.trimEnd('/')}/api/leads"
                executeJson(authedGet(url, token, siteId))
            }
        }

    suspend fun createLead(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        phone: String,
        email: String,
        message: String,
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val jsonBody = buildJsonObject {
                    put("name", name.trim())
                    if (phone.isNotBlank()) put("phone", phone.trim())
                    if (email.isNotBlank()) put("email", email.trim())
                    if (message.isNotBlank()) put("message", message.trim())
                }.toString()
                executeJson(authedPost("${baseUrl.trimEnd('/')}/api/leads", token, siteId, jsonBody))
            }
        }

    suspend fun updateLead(
        baseUrl: String,
        token: String,
        siteId: String,
        leadId: String,
        status: String = "",
        priority: String = "",
        name: String = "",
        phone: String = "",
        email: String = "",
        company: String = "",
        note: String = "",
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val jsonBody = buildJsonObject {
                    if (status.isNotBlank()) put("status", status)
                    if (priority.isNotBlank()) put("priority", priority)
                    if (name.isNotBlank()) put("name", name.trim())
                    if (phone.isNotBlank()) put("phone", phone.trim())
                    if (email.isNotBlank()) put("email", email.trim())
                    if (company.isNotBlank()) put("company", company.trim())
                    if (note.isNotBlank()) put("note", note.trim())
                }.toString()
                executeJson(
                    authedPatch("${baseUrl.trimEnd('/')}/api/leads/$leadId", token, siteId, jsonBody)
                )
            }
        }

    suspend fun deleteLead(
        baseUrl: String,
        token: String,
        siteId: String,
        leadId: String,
    ): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(
                    authedDelete("${baseUrl.trimEnd('/')}/api/leads/$leadId", token, siteId)
                )
            }
        }

    /**
     * Calls the business backend HTTP API off the main thread.
     */
    suspend fun analyzeLead(baseUrl: String, token: String, siteId: String, leadId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedPost("${baseUrl.trimEnd('/')}/api/leads/$leadId/analyze", token, siteId, "{}")
            executeJson(req)
        }
    }

    /** Asks the backend to import the site's Dropbox contact files as leads. POST /api/leads/import/dropbox */
    suspend fun importLeadsFromDropbox(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedPost("${baseUrl.trimEnd('/')}/api/leads/import/dropbox", token, siteId, "{}"))
        }
    }

    suspend fun getFinanceSummary(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/finance/summary"
            executeJson(authedGet(url, token, siteId))
        }
    }

    suspend fun addFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        type: String,
        title: String,
        amount: Double,
        category: String = "Other",
        paymentMethod: String = "",
        partyName: String = "",
        notes: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/finance/entries"
            val body = buildJsonObject {
                put("type", type)
                put("title", title.trim())
                put("amount", amount)
                put("category", category.ifBlank { "Other" })
                put("paymentMethod", paymentMethod.ifBlank { "" })
                if (partyName.isNotBlank()) put("partyName", partyName.trim())
                if (notes.isNotBlank()) put("notes", notes.trim())
            }.toString()
            executeJson(authedPost(url, token, siteId, body))
        }
    }

    // Finance entry calls (update, delete), the task listing call and the task creation call,
    // each running its network work on the IO dispatcher and wrapping any failure in a Result.
        suspend fun updateFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        entryId: String,
        type: String,
        title: String,
        amount: Double,
        category: String,
        paymentMethod: String,
        partyName: String,
        notes: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("type", type)
                put("title", title.trim())
                put("amount", amount)
                put("category", category.ifBlank { "Other" })
                put("paymentMethod", paymentMethod.ifBlank { "" })
                put("partyName", partyName.trim())
                put("notes", notes.trim())
            }.toString()
            executeJson(
                authedPut(
                    url = baseUrl.trimEnd('/') + "/api/finance/entries/$entryId",
                    token = token,
                    siteId = siteId,
                    body = body,
                ),
            )
        }
    }

    suspend fun deleteFinanceEntry(
        baseUrl: String,
        token: String,
        siteId: String,
        entryId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete(
                    url = baseUrl.trimEnd('/') + "/api/finance/entries/$entryId",
                    token = token,
                    siteId = siteId,
                ),
            )
        }
    }

        suspend fun listTasks(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedGet(
                    url = baseUrl.trimEnd('/') + "/api/tasks",
                    token = token,
                    siteId = siteId,
                ),
            )
        }
    }

    suspend fun createTask(
        baseUrl: String,
        token: String,
        siteId: String,
        title: String,
        priority: String = "medium",
        description: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("title", title.trim())
                put("priority", priority.ifBlank { "medium" })
                if (description.isNotBlank()) put("description", description.trim())
            }.toString()
            executeJson(
                authedPost(
                    url = baseUrl.trimEnd('/') + "/api/tasks",
                    token = token,
                    siteId = siteId,
                    body = body,
                ),
            )
        }
    }

    /** PUT /api/tasks/[taskId] */
    suspend fun updateTask(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
        title: String,
        priority: String,
        status: String,
        description: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("title", title.trim())
                put("priority", priority.ifBlank { "medium" })
                put("status", status.ifBlank { "todo" })
                put("description", description.trim())
            }.toString()
            val url = baseUrl.trimEnd('/') + "/api/tasks/" + taskId
            executeJson(authedPut(url, token, siteId, body))
        }
    }

    /** PATCH /api/tasks/[taskId]/status */
    suspend fun updateTaskStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
        status: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            val url = baseUrl.trimEnd('/') + "/api/tasks/" + taskId + "/status"
            executeJson(authedPatch(url, token, siteId, body))
        }
    }

    /** DELETE /api/tasks/[taskId] */
    suspend fun deleteTask(
        baseUrl: String,
        token: String,
        siteId: String,
        taskId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = baseUrl.trimEnd('/') + "/api/tasks/" + taskId
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** GET /api/staff */
    suspend fun listStaff(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = baseUrl.trimEnd('/') + "/api/staff"
                executeJson(authedGet(url, token, siteId))
            }
        }

    // Suspending calls that manage staff members and list reviews, each run on the IO dispatcher.
    suspend fun createStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        name: String,
        role: String,
        phone: String,
        email: String,
        bio: String,
        active: Boolean,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                if (role.isNotBlank()) put("role", role.trim())
                if (bio.isNotBlank()) put("bio", bio.trim())
                if (phone.isNotBlank()) put("phone", phone.trim())
                if (email.isNotBlank()) put("email", email.trim())
                put("active", active)
            }.toString()
            val req = authedPost("${baseUrl.trimEnd('/')}/api/staff", token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun updateStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        staffId: String,
        name: String,
        role: String,
        bio: String = "",
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.trim())
                put("bio", bio.trim())
                put("active", active)
            }.toString()
            val req = authedPut("${baseUrl.trimEnd('/')}/api/staff/$staffId", token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun deleteStaff(
        baseUrl: String,
        token: String,
        siteId: String,
        staffId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedDelete("${baseUrl.trimEnd('/')}/api/staff/$staffId", token, siteId)
            executeJson(req)
        }
    }

    /** Lista reseñas del local */
    suspend fun listReviews(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedGet("${baseUrl.trimEnd('/')}/api/reviews/admin/list", token, siteId)
            executeJson(req)
        }
    }

    // ── Reviews ───────────────────────────────────────────────────────────────

    suspend fun moderateReview(
        baseUrl: String, token: String, siteId: String, reviewId: String, status: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject { put("status", status) }.toString()
            val url = "${baseUrl.trimEnd('/')}/api/reviews/admin/$reviewId/moderate"
            executeJson(authedPatch(url, token, siteId, body))
        }
    }

    suspend fun deleteReview(
        baseUrl: String, token: String, siteId: String, reviewId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/reviews/admin/$reviewId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    // ── Coupons ───────────────────────────────────────────────────────────────

    suspend fun listCoupons(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd('/')}/api/coupons", token, siteId))
            }
        }

    suspend fun createCoupon(
        baseUrl: String,
        token: String,
        siteId: String,
        code: String,
        discountType: String,
        discountValue: Double,
        minOrder: Double = 0.0,
        description: String = "",
        active: Boolean = true
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            // "fixed" and "flat" map to "fixed"; any other type is sent as "percent"
            val normalized = when (discountType.lowercase()) {
                "fixed", "flat" -> "fixed"
                else -> "percent"
            }

            val payload = buildJsonObject {
                put("code", code.trim().uppercase())
                put("type", normalized)
                put("value", discountValue)
                if (minOrder > 0.0) put("minOrder", minOrder)
                if (description.isNotBlank()) put("description", description.trim())
                put("active", active)
            }
            val req = authedPost(
                "${baseUrl.trimEnd('/')}/api/coupons",
                token,
                siteId,
                payload.toString()
            )
            executeJson(req)
        }
    }

    suspend fun updateCoupon(
        baseUrl: String,
        token: String,
        siteId: String,
        couponId: String,
        code: String,
        discountType: String,
        discountValue: Double,
        minOrder: Double = 0.0,
        description: String = "",
        active: Boolean = true
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val normalizedType = when (discountType.lowercase()) {
                "fixed", "flat" -> "fixed"
                else -> "percent"
            }
            val payload = buildJsonObject {
                put("code", code.trim().uppercase())
                put("type", normalizedType)
                put("value", discountValue)
                put("minOrder", minOrder)
                put("description", description.trim())
                put("active", active)
            }
            val req = authedPut(
                "${baseUrl.trimEnd('/')}/api/coupons/$couponId",
                token,
                siteId,
                payload.toString()
            )
            executeJson(req)
        }
    }

    /**
     * Suspending remote calls that delete a coupon, read the notifications feed, read the
     * integrations list and create an API key. Each runs on the IO dispatcher and wraps
     * its outcome in a [Result].
     */
    // ── Coupons ────────────────────────────────────────────────────────────────

    suspend fun deleteCoupon(baseUrl: String, token: String, siteId: String, couponId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedDelete("${baseUrl.trimEnd('/')}/api/coupons/$couponId", token, siteId))
            }
        }

    // ── Notifications feed ─────────────────────────────────────────────────────

    suspend fun getNotificationsFeed(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd('/')}/api/notifications/feed", token, siteId))
            }
        }

    // ── Integrations ───────────────────────────────────────────────────────────

    suspend fun getIntegrations(baseUrl: String, token: String, siteId: String): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                executeJson(authedGet("${baseUrl.trimEnd('/')}/api/integrations", token, siteId))
            }
        }

    suspend fun createApiKey(baseUrl: String, token: String, siteId: String, name: String, access: String = "write"): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = buildJsonObject {
                    put("name", name.trim())
                    put("access", access)
                }.toString()
                executeJson(authedPost("${baseUrl.trimEnd('/')}/api/integrations/keys", token, siteId, body))
            }
        }

    // Suspending calls that revoke an API key and that create, update and delete webhooks.
    // Each call runs its request on the IO dispatcher and wraps the outcome in a Result.
    /** Revoke an API key. */
    suspend fun revokeApiKey(
        baseUrl: String,
        token: String,
        siteId: String,
        keyId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/integrations/keys/$keyId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** Register a webhook. An empty event list subscribes to all events. */
    suspend fun createWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        url: String,
        events: List<String> = listOf("*"),
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("url", url.trim())
                putJsonArray("events") {
                    if (events.isEmpty()) add(JsonPrimitive("*"))
                    else events.forEach { add(JsonPrimitive(it.trim())) }
                }
            }.toString()
            executeJson(authedPost("${baseUrl.trimEnd('/')}/api/integrations/webhooks", token, siteId, body))
        }
    }

    /** Update an existing webhook's URL, events, or active state. */
    suspend fun updateWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        webhookId: String,
        url: String,
        events: List<String> = listOf("*"),
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("url", url.trim())
                putJsonArray("events") {
                    if (events.isEmpty()) add(JsonPrimitive("*"))
                    else events.forEach { add(JsonPrimitive(it.trim())) }
                }
                put("active", active)
            }.toString()
            val endpoint = "${baseUrl.trimEnd('/')}/api/integrations/webhooks/$webhookId"
            executeJson(authedPatch(endpoint, token, siteId, body))
        }
    }

    /** Delete a webhook. */
    suspend fun deleteWebhook(
        baseUrl: String,
        token: String,
        siteId: String,
        webhookId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/integrations/webhooks/$webhookId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    suspend fun getWorkshopOverview(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet(baseUrl.trimEnd('/') + "/api/workshop/overview", token, siteId))
        }
    }

    suspend fun listWorkshopJobCards(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet(baseUrl.trimEnd('/') + "/api/workshop/job-cards", token, siteId))
        }
    }

    suspend fun createWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        complaint: String,
        priority: String = "normal",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("customerInfo") {
                    put("name", customerName.trim())
                    put("phone", customerPhone.trim())
                }
                putJsonObject("vehicle") {
                    put("vehicleType", "Bike")
                    put("make", vehicleMake.trim())
                    put("model", vehicleModel.trim())
                    put("regNumber", regNumber.trim().uppercase())
                }
                put("serviceType", serviceType.ifBlank { "General Service" })
                put("priority", priority.ifBlank { "normal" })
                if (complaint.isNotBlank()) {
                    putJsonArray("complaints") { add(JsonPrimitive(complaint.trim())) }
                }
            }.toString()
            executeJson(authedPost(baseUrl.trimEnd('/') + "/api/workshop/job-cards", token, siteId, body))
        }
    }

    // Suspend calls that update and delete workshop job cards.
    // Members used here but declared elsewhere in the class:
    //   fun authedPut(url: String, token: String, siteId: String, body: String): Request
    //   private fun authedPatch(url: String, token: String, siteId: String, body: String): Request
    //   private fun authedDelete(url: String, token: String, siteId: String): Request
    //   fun executeJson(req: Request): JsonObject
    suspend fun updateWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        serviceType: String,
        priority: String,
        customerNotes: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("customerInfo") {
                    put("name", customerName.trim())
                    put("phone", customerPhone.trim())
                }
                putJsonObject("vehicle") {
                    put("vehicleType", "Bike")
                    put("make", vehicleMake.trim())
                    put("model", vehicleModel.trim())
                    put("regNumber", regNumber.trim().uppercase())
                }
                put("serviceType", serviceType.ifBlank { "General Service" })
                put("priority", priority.ifBlank { "normal" })
                put("customerNotes", customerNotes.trim())
            }.toString()
            executeJson(
                authedPut(
                    "${baseUrl.trimEnd('/')}/api/workshop/job-cards/$jobCardId",
                    token,
                    siteId,
                    body
                )
            )
        }
    }

    suspend fun updateWorkshopJobCardStatus(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String,
        status: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("status", status)
            }.toString()
            executeJson(
                authedPatch(
                    "${baseUrl.trimEnd('/')}/api/workshop/job-cards/$jobCardId/status",
                    token,
                    siteId,
                    body
                )
            )
        }
    }

    suspend fun deleteWorkshopJobCard(
        baseUrl: String,
        token: String,
        siteId: String,
        jobCardId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete(
                    "${baseUrl.trimEnd('/')}/api/workshop/job-cards/$jobCardId",
                    token,
                    siteId
                )
            )
        }
    }

    // Suspend calls that list, create and update workshop technicians on the remote backend.
    suspend fun listWorkshopTechnicians(
        baseUrl: String, token: String, siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val req = authedGet(
                "${baseUrl.trimEnd('/')}/api/workshop/technicians",
                token,
                siteId,
            )
            executeJson(req)
        }
    }

    /** POST /api/workshop/technicians */
    suspend fun createWorkshopTechnician(
        baseUrl: String, token: String, siteId: String,
        name: String,
        phone: String,
        specialty: String,
        role: String = "Mechanic",
        bayOrRamp: String = "",
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.ifBlank { "Mechanic" })
                if (phone.isNotBlank()) put("phone", phone.trim())
                if (specialty.isNotBlank()) put("specialty", specialty.trim())
                if (bayOrRamp.isNotBlank()) put("bayOrRamp", bayOrRamp.trim())
            }.toString()
            val req = authedPost(
                "${baseUrl.trimEnd('/')}/api/workshop/technicians",
                token,
                siteId,
                body,
            )
            executeJson(req)
        }
    }

    /** PUT /api/workshop/technicians/:id — updates name, phone, specialty, role, bayOrRamp, active. */
    suspend fun updateWorkshopTechnician(
        baseUrl: String, token: String, siteId: String,
        techId: String,
        name: String,
        role: String,
        phone: String,
        specialty: String,
        bayOrRamp: String = "",
        active: Boolean = true,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("name", name.trim())
                put("role", role.ifBlank { "Mechanic" })
                put("phone", phone.trim())
                put("specialty", specialty.trim())
                put("bayOrRamp", bayOrRamp.trim())
                put("active", active)
            }.toString()
            val req = authedPut(
                "${baseUrl.trimEnd('/')}/api/workshop/technicians/$techId",
                token,
                siteId,
                body,
            )
            executeJson(req)
        }
    }

    // Workshop calls: each runs on the IO dispatcher and returns a Result of the JSON response.
    suspend fun listWorkshopQuotations(
        baseUrl: String,
        token: String,
        siteId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedGet("${baseUrl.trimEnd('/')}/api/workshop/quotations", token, siteId)
            )
        }
    }

    suspend fun createWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        notes: String = ""
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("customerInfo") {
                    put("name", customerName.trim())
                    put("phone", customerPhone.trim())
                }
                putJsonObject("vehicle") {
                    put("vehicleType", "Bike")
                    put("make", vehicleMake.trim())
                    put("model", vehicleModel.trim())
                    put("regNumber", regNumber.trim().uppercase())
                }
                if (notes.isNotBlank()) {
                    put("notes", notes.trim())
                }
            }.toString()

            executeJson(
                authedPost("${baseUrl.trimEnd('/')}/api/workshop/quotations", token, siteId, body)
            )
        }
    }

    suspend fun deleteWorkshopTechnician(
        baseUrl: String,
        token: String,
        siteId: String,
        techId: String
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(
                authedDelete("${baseUrl.trimEnd('/')}/api/workshop/technicians/$techId", token, siteId)
            )
        }
    }

    suspend fun updateWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        quotationId: String,
        customerName: String,
        customerPhone: String,
        vehicleMake: String,
        vehicleModel: String,
        regNumber: String,
        status: String,
        notes: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/workshop/quotations/$quotationId"
            val body = buildJsonObject {
                putJsonObject("customerInfo") {
                    put("name", customerName.trim())
                    put("phone", customerPhone.trim())
                }
                putJsonObject("vehicle") {
                    put("vehicleType", "Bike")
                    put("make", vehicleMake.trim())
                    put("model", vehicleModel.trim())
                    put("regNumber", regNumber.trim().uppercase())
                }
                if (status.isNotBlank()) put("status", status)
                put("notes", notes.trim())
            }.toString()
            val req = authedPut(url, token, siteId, body)
            executeJson(req)
        }
    }

    suspend fun deleteWorkshopQuotation(
        baseUrl: String,
        token: String,
        siteId: String,
        quotationId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/workshop/quotations/$quotationId"
            executeJson(authedDelete(url, token, siteId))
        }
    }

    /** Website overview. GET /api/site/:id/website */
    suspend fun getWebsiteOverview(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/site/$siteId/website"
            val req = authedGet(url, token, siteId)
            executeJson(req)
        }
    }

    /** Site pages list. GET /api/site/:id/site-pages */
    suspend fun listSitePages(
        baseUrl: String,
        token: String,
        siteId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${baseUrl.trimEnd('/')}/api/site/$siteId/site-pages"
            val req = authedGet(url, token, siteId)
            executeJson(req)
        }
    }

    /**
     * Website-info and FAQ network calls, each run on the IO dispatcher. Failures are
     * returned as a failed [Result] instead of being thrown.
     */
    /* ───────────────────────── business information ───────────────────────── */

    suspend fun updateWebsiteBasicInfo(
        baseUrl:     String,
        token:       String,
        siteId:      String,
        name:        String,
        description: String,
        phone:       String,
        email:       String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                putJsonObject("businessInfo") {
                    // A blank name is left out so the stored name is kept.
                    if (!name.isBlank()) put("name", name.trim())
                    put("description",  description.trim())
                    put("contactPhone", phone.trim())
                    put("contactEmail", email.trim())
                }
            }.toString()
            executeJson(authedPut("${baseUrl.trimEnd('/')}/api/site/$siteId/website", token, siteId, body))
        }
    }

    suspend fun listFaqs(baseUrl: String, token: String, siteId: String): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            executeJson(authedGet("${baseUrl.trimEnd('/')}/api/faqs", token, siteId))
        }
    }

    suspend fun createFaq(
        baseUrl: String, token: String, siteId: String,
        question: String, answer: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("question", question.trim())
                put("answer", answer.trim())
            }.toString()
            executeJson(authedPost("${baseUrl.trimEnd('/')}/api/faqs", token, siteId, body))
        }
    }

    suspend fun updateFaq(
        baseUrl: String, token: String, siteId: String,
        faqId: String, question: String, answer: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = buildJsonObject {
                put("question", question.trim())
                put("answer", answer.trim())
            }.toString()
            executeJson(authedPut("${baseUrl.trimEnd('/')}/api/faqs/$faqId", token, siteId, body))
        }
    }

    /**
     * Client REST du backend métier : FAQ, catégories, … — base `baseUrl`.
     *
     * Les chemins sont au niveau racine (`/api/categories`, …), sans préfixe supplémentaire.
     */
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
                        baseUrl.trimEnd('/', '\\') + "/api/faqs/" + faqId,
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

    // ─── Staff auth ──────────────────────────────────────────────────────────

    data class StaffSession(
        val token: String,
        val email: String,
        val role: String,
        val tenantId: String,
    )

    // ─── Tenants & site config ───────────────────────────────────────────────

    suspend fun deleteCategory(
        baseUrl: String,
        token: String,
        siteId: String,
        categoryId: String,
    ): Result<JsonObject> = withContext(Dispatchers.IO) {
        // Both I/O failures from the call and the error() thrown by executeJson end up as
        // Result.failure, so callers inspect the Result instead of catching.
        runCatching {
            executeJson(authedDelete(baseUrl.trimEnd('/') + "/api/categories/" + categoryId, token, siteId))
        }
    }

    // ─── Requests ────────────────────────────────────────────────────────────

    private fun authedGet(url: String, token: String, siteId: String? = null): Request =
        authedBuilder(url, token, siteId).get().build()

    /**
     * The body string is sent as-is with a JSON media type, and the Content-Type header is also
     * set explicitly.
     */
    private fun authedPost(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .post(body.toRequestBody(jsonMedia))
            .build()

    private fun authedPut(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .put(body.toRequestBody(jsonMedia))
            .build()

    private fun authedPatch(url: String, token: String, siteId: String?, body: String): Request =
        authedBuilder(url, token, siteId)
            .header("Content-Type", "application/json")
            .patch(body.toRequestBody(jsonMedia))
            .build()

    private fun authedDelete(url: String, token: String, siteId: String?): Request =
        authedBuilder(url, token, siteId).delete().build()

    /**
     * Every request helper builds through here, so the auth and site headers are applied the same
     * way for each verb.
     */
    private fun authedBuilder(url: String, token: String, siteId: String?): Request.Builder {
        val builder = Request.Builder().url(url).header("Authorization", bearer(token))
        // A null or blank siteId omits the header entirely rather than sending an empty value.
        if (!siteId.isNullOrBlank()) {
            builder.header("x-site-id", siteId)
        }
        return builder
    }

    /** Tokens that already carry a scheme (contain a space) are sent as-is. */
    private fun bearer(token: String): String {
        // Trimming drops stray whitespace around a stored token; "abc" becomes "Bearer abc", while
        // "Basic xyz" is sent unchanged.
        val t = token.trim()
        return if (t.contains(' ')) t else "Bearer $t"
    }

    /**
     * Runs the request and returns its body as a JSON object: arrays are wrapped under `data`,
     * non-JSON bodies under `raw`. Failed responses throw with the body's `message` or `error`.
     */
    private fun executeJson(req: Request): JsonObject = okHttp.newCall(req).execute().use { resp ->
        val raw = resp.body?.string() ?: ""
        // A parse failure yields null instead of throwing, so the status check below still runs
        // and the raw text stays available.
        val elem = runCatching { json.parseToJsonElement(raw) }.getOrNull()
        // JSON primitives such as a bare string or number also map to null, so on success they are
        // returned under raw.
        val parsed: JsonObject? = when (elem) {
            is JsonObject -> elem
            is JsonArray -> buildJsonObject { put("data", elem) }
            else -> null
        }
        // The status is checked only after parsing so the backend's own error text can be
        // reported.
        if (!resp.isSuccessful) {
            // Example: a 404 with {"error":"Not found"} fails with "Not found"; a 502 returning
            // HTML fails with "HTTP 502: " plus its first 200 characters.
            val msg = parsed?.get("message")?.jsonPrimitive?.contentOrNull
                ?: parsed?.get("error")?.jsonPrimitive?.contentOrNull
                ?: "HTTP ${resp.code}: ${raw.take(200)}"
            // error() throws IllegalStateException with this message.
            error(msg)
        }
        // A successful empty body cannot be parsed, so it comes back as {"raw": ""}.
        parsed ?: buildJsonObject { put("raw", raw) }
    }

    /**
     * Runs the request and returns its body as a plain string. Failed responses throw with the
     * body's `message` or `error`, like executeJson.
     */
    private fun executeString(request: Request): String = okHttp.newCall(request).execute().use { resp ->
        val raw = resp.body?.string() ?: ""
        if (!resp.isSuccessful) {
            val parsed = runCatching { json.parseToJsonElement(raw) }.getOrNull() as? JsonObject
            val msg = parsed?.get("message")?.jsonPrimitive?.contentOrNull
                ?: parsed?.get("error")?.jsonPrimitive?.contentOrNull
                ?: "HTTP ${resp.code}: ${raw.take(200)}"
            error(msg)
        }
        raw
    }

    // ─── Parsing ─────────────────────────────────────────────────────────────

    internal fun parseSiteBootstrap(data: JsonObject): SiteBootstrap {
        // Accepts either a payload wrapping the site under "site" or a flat site object.
        val siteObj = data["site"]?.jsonObject ?: data
        val site = parseSiteSummary(siteObj)
        val featuresObj = data["features"]?.jsonObject ?: buildJsonObject { }
        // Each flag becomes a boolean, with anything else becoming false: {"pos": true, "menu":
        // "yes", "x": {}} gives pos true, menu false, and x false because jsonPrimitive throws on
        // an object and runCatching absorbs it.
        val features = featuresObj.entries.associate { (k, v) ->
            k to (runCatching { v.jsonPrimitive.booleanOrNull }.getOrNull() ?: false)
        }
        val metricsObj = data["metrics"]?.jsonObject ?: buildJsonObject { }
        val pmObj = metricsObj["primaryMetric"]?.jsonObject
        // Explicit values override defaults per field; a present object with no label still shows
        // "Revenue" and value "0".
        val primaryMetric = if (pmObj != null) {
            PrimaryMetric(
                pmObj["key"]?.jsonPrimitive?.contentOrNull ?: "",
                pmObj["label"]?.jsonPrimitive?.contentOrNull ?: "Revenue",
                pmObj["icon"]?.jsonPrimitive?.contentOrNull ?: "\uD83D\uDCCA",
                pmObj["value"]?.jsonPrimitive?.contentOrNull ?: "0",
                pmObj["sub"]?.jsonPrimitive?.contentOrNull ?: "",
            )
        } else {
            // Without a primaryMetric object, the model's own constructor defaults apply.
            PrimaryMetric()
        }
        // A recentOrders value that is not an array, or one containing non-object elements, yields
        // an empty list instead of failing the whole parse.
        val recentOrders = runCatching {
            metricsObj["recentOrders"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
        }.getOrDefault(emptyList())
        // Counts are read from primitive content, so "ordersToday": "7" becomes 7, while 7.5 or a
        // missing key becomes 0.
        val metrics = BootstrapMetrics(
            primaryMetric,
            metricsObj["revenue"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            metricsObj["revenueToday"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            metricsObj["ordersToday"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["productCount"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["pendingOrders"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["totalOrders"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["offlineOrdersCount"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["activeJobCards"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["pendingServiceBookings"]?.jsonPrimitive?.intOrNull ?: 0,
            metricsObj["enquiryCount"]?.jsonPrimitive?.intOrNull ?: 0,
            recentOrders,
        )
        // The site object is also passed along in serialized form, so its full JSON is kept next
        // to the parsed summary.
        return SiteBootstrap(site, features, metrics, siteObj.toString())
    }

    /**
     * Normalize a backend `category` code to the canonical business-type key.
     */
    private fun normalizeCategoryKey(raw: String?): String {
        // Null input maps to "ecommerce". Spaces and underscores become hyphens, so "Food_Truck"
        // becomes "food-truck" and then "quick-serve".
        val key = raw?.trim()?.lowercase()?.replace(' ', '-')?.replace('_', '-') ?: return "ecommerce"
        // Keys not listed pass through in normalized form, so "Bakery" becomes "bakery".
        return when (key) {
            "tech-repair", "tech_repair", "fitness_gym", "gyms-fitness" -> "tech-repair"
            "auto-service", "automotive" -> "auto-service"
            "restaurant", "cafe-bar", "food-truck", "food-kiosk", "quick-serve",
            "restaurants", "specialty" -> "quick-serve"
            "services", "nonprofit", "trades-services", "professional-services",
            "employment", "real-estate" -> "trades-services"
            "pet-care", "pet", "petcare" -> "pet-care"
            "salon", "healthcare", "health-beauty", "health-beauty-wellness" -> "salon"
            "education", "hobby", "education-learning" -> "education"
            "entertainment", "sports", "events" -> "entertainment"
            "transport", "ride-share", "food-delivery" -> "ride-share"
            "ecommerce", "retail", "marketplace", "construction", "hotel", "travel",
            "other", "pharmacy", "vet", "eco-green", "agriculture" -> "ecommerce"
            else -> key
        }
    }

    /** Detail metric keys for the two-column row, per business type. */
    private val detailColumnKeys = mapOf(
        "quick-serve" to Pair("avgTicket", "waitTime"),
        "salon" to Pair("todayBookings", "todaySlots"),
        "ride-share" to Pair("todayTrips", "activeDrivers"),
        "preorders" to Pair("todayBookings", "todaySlots"),
        "tech-repair" to Pair("todaysJobs", "pendingQuotes"),
        "auto-service" to Pair("avgCompletion", "todayJobs"),
        "pet-care" to Pair("avgRating", "todayAppts"),
        "entertainment" to Pair("upcomingEvents", "activeBookings"),
        "trades-services" to Pair("pendingQuotes", "todayAppts"),
        "education" to Pair("activeCourses", "todayBookings"),
    )

    // Turns a raw site JSON object into a SiteSummary, reading its identity,
    // domain, status, logo and sidebar sections with their sub-items, and
    // falling back to defaults where fields are missing.
    internal fun parseSiteSummary(siteObj: JsonObject): SiteSummary {
        val info = siteObj["businessInfo"]?.jsonObject
        val domain = siteObj["domain"]?.jsonObject

        // "_id" wins over "id"; for example {"id":"abc"} gives "abc", and with neither key the id
        // is an empty string.
        val id = siteObj["_id"]?.jsonPrimitive?.contentOrNull
            ?: siteObj["id"]?.jsonPrimitive?.contentOrNull ?: ""
        // Top-level "name" is checked first, then "businessName", then the nested businessInfo
        // name.
        val name = siteObj["name"]?.jsonPrimitive?.contentOrNull
            ?: siteObj["businessName"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("name")?.jsonPrimitive?.contentOrNull
            ?: "Unnamed Business"
        val businessType = siteObj["businessType"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("type")?.jsonPrimitive?.contentOrNull
            ?: "general"
        // The nested domain object takes priority over a top-level "subdomain".
        val subdomain = domain?.get("subdomain")?.jsonPrimitive?.contentOrNull
            ?: siteObj["subdomain"]?.jsonPrimitive?.contentOrNull ?: ""
        val customDomain = domain?.get("customDomain")?.jsonPrimitive?.contentOrNull
        val status = siteObj["status"]?.jsonPrimitive?.contentOrNull ?: "active"
        val logo = siteObj["logo"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("logo")?.jsonPrimitive?.contentOrNull

        // A present "sidebarSections" array is used even when it is empty, so "sidebar" is read
        // only when that key is absent.
        val rawSections = siteObj["sidebarSections"]?.jsonArray
            ?: siteObj["sidebar"]?.jsonArray
            ?: emptyList()

        val seen = mutableSetOf<String>()
        // Elements that are not JSON objects are dropped instead of failing the whole parse.
        val sections = rawSections.mapNotNull { el ->
            val obj = runCatching { el.jsonObject }.getOrNull() ?: return@mapNotNull null
            // A section with neither "id" nor "key" is skipped.
            val secId = obj["id"]?.jsonPrimitive?.contentOrNull
                ?: obj["key"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            // seen.add returns false for an id already kept, so ids a, b, a yield sections a and
            // b.
            if (!seen.add(secId)) return@mapNotNull null
            // For secId "sales" with no path or href, the path becomes
            // "/dashboard/business-owner/sales".
            val rawPath = obj["path"]?.jsonPrimitive?.contentOrNull
                ?: obj["href"]?.jsonPrimitive?.contentOrNull
                ?: "/dashboard/business-owner/$secId"
            
            // A single non-object sub-item throws inside runCatching and empties that section's
            // whole sub-item list.
            val subItems = runCatching {
                obj["subItems"]?.jsonArray?.mapNotNull { subEl ->
                    val s = subEl.jsonObject
                    // Sub-items without an id are skipped; a missing path falls back to the
                    // section's path.
                    val subId = s["id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                    SidebarSubItem(
                        id = subId,
                        label = s["label"]?.jsonPrimitive?.contentOrNull ?: subId,
                        icon = s["icon"]?.jsonPrimitive?.contentOrNull ?: "•",
                        path = s["path"]?.jsonPrimitive?.contentOrNull ?: rawPath
                    )
                }
            }.getOrNull() ?: emptyList()

            val base = SidebarSection(
                id = secId,
                label = obj["label"]?.jsonPrimitive?.contentOrNull
                    ?: obj["name"]?.jsonPrimitive?.contentOrNull ?: secId,
                icon = obj["icon"]?.jsonPrimitive?.contentOrNull ?: "📁",
                path = rawPath,
                description = obj["description"]?.jsonPrimitive?.contentOrNull ?: "",
                plan = obj["plan"]?.jsonPrimitive?.contentOrNull ?: "free",
                lockedFeature = obj["lockedFeature"]?.jsonPrimitive?.contentOrNull,
                subItems = subItems
            )
            // The list holds the enriched section returned here, not base.
            IndustryModuleCatalog.enrichSection(base)
        }

        return SiteSummary(
            id = id,
            name = name,
            businessType = businessType,
            subdomain = subdomain,
            customDomain = customDomain,
            status = status,
            logo = logo,
            sidebarSections = sections
        )
    }
}
