/*
 * Stand-in for the business backend and its MCP server, which can't be had here: one small HTTP
 * server on this machine (JDK HttpServer) that keeps its data in memory. It serves the REST paths
 * the app's data/remote layer calls, with Bearer auth, and JSON-RPC 2.0 MCP on POST / and
 * /api/mcp with the MCP key as Bearer. Every answer is computed from the data it holds, seeded
 * with one owner account and two sites, so a change made through REST shows in the tools.
 * The site's Dropbox is stood in for by a local folder of .docx contact files, given at start.
 * Start: LocalBackend.start(port, dropbox) (0 picks a free port); main(port, folder) serves until stopped.
 */
package com.velvazo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.w3c.dom.Element

class LocalBackend private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    fun stop() = server.stop(0)

    companion object {
        const val OWNER_EMAIL = "owner@sunrise.test"
        const val OWNER_PASSWORD = "owner-pass-1"
        const val MCP_KEY = "ghs_live_local_sunrise"

        fun start(port: Int = 0, dropbox: File? = null): LocalBackend {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val store = Store(dropbox)
            server.createContext("/") { ex -> synchronized(store) { store.handle(ex) } }
            server.start()
            return LocalBackend(server)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val b = start(args.firstOrNull()?.toInt() ?: 8765, args.getOrNull(1)?.let(::File))
            println("Local backend on ${b.baseUrl}")
        }
    }
}

private class HttpError(val code: Int, message: String) : Exception(message)

private class Store(private val dropbox: File?) {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val tokens = mutableSetOf<String>()
    private val coll = mutableMapOf<String, MutableList<MutableMap<String, JsonElement>>>()
    private val sites = mutableListOf<MutableMap<String, JsonElement>>()
    private fun JsonObject?.orEmpty(): Map<String, JsonElement> = this ?: emptyMap()
    private var seq = 100

    init {
        val today = LocalDate.now().toString()
        sites += obj("_id" to "s1", "name" to "Sunrise Bakery", "businessType" to "bakery", "subdomain" to "sunrise", "status" to "active")
        sites += obj("_id" to "s2", "name" to "Metro Auto Works", "businessType" to "automotive", "subdomain" to "metro-auto", "status" to "active")
        sites[0]["businessInfo"] = JsonObject(mapOf("name" to p("Sunrise Bakery"), "description" to p("Fresh bread daily"), "contactPhone" to p("555-0101"), "contactEmail" to p("hello@sunrise.test")))
        sites[1]["businessInfo"] = JsonObject(mapOf("name" to p("Metro Auto Works"), "description" to p("Car repairs"), "contactPhone" to p("555-0202"), "contactEmail" to p("desk@metro.test")))
        add("products", "s1", "name" to "Sourdough Loaf", "price" to 120, "stock" to 24, "reorderLevel" to 5, "status" to "active")
        add("products", "s1", "name" to "Croissant", "price" to 45, "stock" to 2, "reorderLevel" to 10, "status" to "active")
        add("products", "s2", "name" to "Engine Oil 5W30", "price" to 900, "stock" to 1, "reorderLevel" to 4, "status" to "active")
        add("categories", "s1", "name" to "Breads", "type" to "product")
        add("services", "s1", "name" to "Cake Decoration", "price" to 300, "duration" to 60)
        add("orders", "s1", "orderNumber" to "1001", "customerName" to "Asha", "total" to 240, "status" to "pending", "date" to today)
        add("orders", "s1", "orderNumber" to "1002", "customerName" to "Ravi", "total" to 90, "status" to "delivered", "date" to today)
        add("offline-orders", "s1", "billNumber" to "B-1", "customerName" to "Walk-in", "total" to 120, "status" to "paid", "date" to today)
        add("bookings", "s1", "customerName" to "Meera", "itemName" to "Party Hall", "date" to today, "status" to "pending")
        add("service-bookings", "s1", "customerName" to "Kiran", "serviceName" to "Cake Decoration", "date" to today, "status" to "pending")
        add("leads", "s1", "name" to "Cafe Blue", "phone" to "555-0303", "email" to "buy@cafeblue.test", "status" to "new", "priority" to "high")
        add("leads", "s1", "name" to "Office Park", "phone" to "555-0404", "status" to "contacted", "priority" to "medium")
        add("approvals", "s1", "title" to "Reorder croissant flour", "type" to "stock", "summary" to "Stock below reorder level", "status" to "pending")
        add("approvals", "s1", "title" to "Follow up Cafe Blue", "type" to "lead", "summary" to "High-priority lead is new", "status" to "pending")
        add("inbox", "s1", "kind" to "lead enquiry", "text" to "Do you cater weddings?", "state" to "open")
        add("tasks", "s1", "title" to "Clean ovens", "priority" to "high", "status" to "todo")
        add("staff", "s1", "name" to "Priya", "role" to "Baker", "active" to true)
        add("reviews", "s1", "author" to "Sam", "rating" to 5, "text" to "Great bread", "status" to "pending")
        add("coupons", "s1", "code" to "WELCOME10", "discountType" to "percent", "value" to 10, "active" to true)
        add("finance-entries", "s1", "type" to "income", "title" to "Daily sales", "amount" to 330, "date" to today)
        add("finance-entries", "s1", "type" to "expense", "title" to "Flour", "amount" to 80, "date" to today)
        add("job-cards", "s2", "jobCardNumber" to "JC-1", "customerInfo" to JsonObject(mapOf("name" to p("Dev"))),
            "vehicle" to JsonObject(mapOf("regNumber" to p("KA01AB1234"))), "status" to "received")
        add("technicians", "s2", "name" to "Arun", "role" to "Mechanic", "specialty" to "Engines")
        add("quotations", "s2", "quotationNumber" to "Q-1", "customerInfo" to JsonObject(mapOf("name" to p("Dev"))), "total" to 4500, "status" to "draft")
        add("pages", "s1", "title" to "Home", "slug" to "/", "status" to "published")
        add("pages", "s1", "title" to "Menu", "slug" to "/menu", "status" to "draft")
        add("faqs", "s1", "question" to "Do you deliver?", "answer" to "Yes, within 5 km.")
        add("webhooks", "s1", "url" to "https://hooks.example.test/orders", "events" to "order.created", "active" to true)
        add("workflows", "s1", "key" to "restock", "name" to "Restock low items")
        add("keys", "s1", "name" to "Local key", "key" to LocalBackend.MCP_KEY, "status" to "active")
    }

    private fun p(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }
    private fun obj(vararg f: Pair<String, Any?>) = f.associate { it.first to p(it.second) }.toMutableMap()
    private fun add(name: String, siteId: String, vararg f: Pair<String, Any?>): MutableMap<String, JsonElement> {
        val o = obj("_id" to "${name.take(3)}${seq++}", "siteId" to siteId, *f)
        coll.getOrPut(name) { mutableListOf() } += o
        return o
    }
    private fun list(name: String, siteId: String) = coll.getOrPut(name) { mutableListOf() }.filter { it.s("siteId") == siteId }
    private fun Map<String, JsonElement>.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull.orEmpty()
    private fun Map<String, JsonElement>.d(k: String) = (this[k] as? JsonPrimitive)?.doubleOrNull ?: 0.0
    private fun lowStock(siteId: String) = list("products", siteId).filter { it.d("stock") <= it.d("reorderLevel") }
    private fun todaysOrders(siteId: String) =
        list("orders", siteId).filter { it.s("date") == LocalDate.now().toString() && it.s("status") != "cancelled" }
    private fun arr(items: List<Map<String, JsonElement>>) = JsonArray(items.map { JsonObject(it) })
    private fun data(items: List<Map<String, JsonElement>>, key: String = "data") =
        buildJsonObject { put("data", arr(items)); if (key != "data") put(key, arr(items)) }

    fun handle(ex: HttpExchange) {
        val (code, body, session) = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val auth = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
            val input = runCatching { json.parseToJsonElement(text).jsonObject }.getOrDefault(JsonObject(emptyMap()))
            if (ex.requestMethod == "POST" && (path == "/" || path == "/api/mcp")) mcp(auth, input)
            else Triple(200, rest(ex.requestMethod, path, query, auth, ex.requestHeaders.getFirst("x-site-id"), input), null)
        } catch (e: HttpError) {
            Triple(e.code, buildJsonObject { put("message", e.message) }, null)
        }
        val bytes = body.toString().encodeToByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        if (session != null) ex.responseHeaders.add("Mcp-Session-Id", session)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun rest(method: String, path: String, query: Map<String, String>, auth: String, siteHeader: String?, input: JsonObject): JsonElement {
        if (path == "/api/users/login" && method == "POST") {
            val ok = input["email"]?.jsonPrimitive?.contentOrNull == LocalBackend.OWNER_EMAIL &&
                input["password"]?.jsonPrimitive?.contentOrNull == LocalBackend.OWNER_PASSWORD
            if (!ok) throw HttpError(401, "Invalid email or password")
            val token = UUID.randomUUID().toString()
            tokens += token
            return buildJsonObject { put("token", token) }
        }
        if (auth !in tokens) throw HttpError(401, "Not authorized")
        val parts = path.removePrefix("/api/").split('/')
        val siteId = query["siteId"] ?: siteHeader ?: parts.getOrNull(1).orEmpty()
        return when {
            path == "/api/users/profile" -> buildJsonObject {
                put("user", buildJsonObject { put("_id", "u1"); put("name", "Sunita Owner"); put("email", LocalBackend.OWNER_EMAIL); put("role", "business-owner") })
            }
            path == "/api/site/user-sites" -> buildJsonObject { put("sites", arr(sites)) }
            parts[0] == "site" && parts.getOrNull(2) == "bootstrap" -> bootstrap(site(parts[1]))
            parts[0] == "site" && parts.getOrNull(2) == "site-pages" -> data(list("pages", parts[1]), "pages")
            parts[0] == "site" && parts.getOrNull(2) == "website" -> website(method, site(parts[1]), input)
            path == "/api/finance/summary" -> financeSummary(siteId)
            path == "/api/workshop/overview" -> workshopOverview(siteId)
            path == "/api/notifications/feed" -> data(notifications(siteId), "notifications")
            path == "/api/leads/import/dropbox" && method == "POST" -> importDropbox(siteId)
            path == "/api/integrations" -> buildJsonObject {
                put("keys", arr(list("keys", siteId))); put("webhooks", arr(list("webhooks", siteId)))
            }
            else -> crud(method, parts, siteId, query, input)
        }
    }

    /** Path after /api/ → collection name, the key its list goes under, and the segments of the prefix. */
    private val routes = listOf(
        Triple(listOf("ai", "approvals"), "approvals", "approvals"),
        Triple(listOf("integrations", "keys"), "keys", "keys"),
        Triple(listOf("integrations", "webhooks"), "webhooks", "webhooks"),
        Triple(listOf("finance", "entries"), "finance-entries", "entries"),
        Triple(listOf("workshop", "job-cards"), "job-cards", "jobCards"),
        Triple(listOf("workshop", "technicians"), "technicians", "technicians"),
        Triple(listOf("workshop", "quotations"), "quotations", "quotations"),
        Triple(listOf("reviews", "admin"), "reviews", "reviews"),
        Triple(listOf("orders", "admin", "all"), "orders", "orders"),
        Triple(listOf("bookings", "business-owner"), "bookings", "bookings"),
        Triple(listOf("service-bookings", "provider"), "service-bookings", "bookings"),
    ) + listOf("products", "categories", "services", "orders", "offline-orders", "coupons", "bookings",
        "service-bookings", "tasks", "staff", "leads", "faqs").map { Triple(listOf(it), it, it) }

    /** Fields a new record of a collection must carry. */
    private val required = mapOf(
        "products" to "name", "categories" to "name", "services" to "name", "coupons" to "code", "tasks" to "title",
        "staff" to "name", "leads" to "name", "faqs" to "question", "keys" to "name", "webhooks" to "url",
        "technicians" to "name", "finance-entries" to "title",
    )

    /** Status a new record of a collection starts at when the app sends none. */
    private val startStatus = mapOf("tasks" to "todo", "leads" to "new", "job-cards" to "received", "quotations" to "draft")

    private fun crud(method: String, parts: List<String>, siteId: String, query: Map<String, String>, input: JsonObject): JsonElement {
        val (prefix, name, key) = routes.firstOrNull { parts.take(it.first.size) == it.first }
            ?: throw HttpError(404, "No route for $method /api/${parts.joinToString("/")}")
        val rest = parts.drop(prefix.size).filter { it != "list" }
        if (rest.isEmpty() && method == "GET") {
            val items = list(name, siteId).filter { item -> query["status"]?.let { item.s("status") == it } ?: true }
            return data(items, key)
        }
        if (rest.isEmpty() && method == "POST") {
            required[name]?.let { f -> if (input[f]?.let { (it as? JsonPrimitive)?.contentOrNull }.isNullOrBlank()) throw HttpError(400, "$f is required") }
            val created = add(name, siteId, *input.entries.map { it.key to it.value }.toTypedArray())
            if (name == "keys") { created["key"] = p("ghs_live_" + UUID.randomUUID().toString().take(12)); created["status"] = p("active") }
            if ("status" !in created) created["status"] = p(startStatus[name] ?: "active")
            return buildJsonObject { put("success", true); put("data", JsonObject(created)) }
        }
        val item = coll[name].orEmpty().firstOrNull { it.s("_id") == rest.first() && it.s("siteId") == siteId }
            ?: throw HttpError(404, "Not found")
        when (rest.getOrNull(1)) {
            null -> when (method) {
                "DELETE" -> if (name == "keys") item["status"] = p("revoked") else coll.getValue(name).remove(item)
                "GET" -> {}
                else -> item.putAll(input)
            }
            "status", "moderate" -> item["status"] = input["status"] ?: throw HttpError(400, "status is required")
            "approve", "reject" -> item["status"] = p(if (rest[1] == "approve") "approved" else "rejected")
            "analyze" -> {
                val score = listOf("phone", "email").count { item.s(it).isNotBlank() } * 30 + if (item.s("priority") == "high") 40 else 10
                item["score"] = p(score)
                return buildJsonObject {
                    put("success", true)
                    put("analysis", buildJsonObject {
                        put("score", score)
                        put("summary", "${item.s("name")}: ${if (score >= 70) "hot" else "warm"} lead, status ${item.s("status")}")
                    })
                }
            }
            else -> throw HttpError(404, "No route for ${rest[1]}")
        }
        return buildJsonObject { put("success", true); put("data", JsonObject(item)) }
    }

    /** Each .docx in the Dropbox folder is one contact; it becomes a lead unless one with its e-mail or
     *  phone (or name, when both are blank) is there already, or it has no name. */
    private fun importDropbox(siteId: String): JsonObject {
        var imported = 0
        var skipped = 0
        dropbox?.listFiles { f -> f.name.endsWith(".docx", ignoreCase = true) }.orEmpty().sortedBy { it.name }.forEach { file ->
            val f = docxFields(file)
            val name = f["name"].orEmpty()
            val email = f["email"].orEmpty()
            val phone = (f["phone"] ?: f["mobile"]).orEmpty()
            val known = list("leads", siteId).any { l ->
                (email.isNotBlank() && l.s("email").equals(email, ignoreCase = true)) || (phone.isNotBlank() && l.s("phone") == phone) ||
                    (email.isBlank() && phone.isBlank() && l.s("name").equals(name, ignoreCase = true))
            }
            if (name.isBlank() || known) skipped++
            else {
                add("leads", siteId, "name" to name, "phone" to phone, "email" to email, "company" to f["company"].orEmpty(),
                    "note" to (f["note"] ?: f["notes"]).orEmpty(), "source" to "dropbox", "status" to "new", "priority" to "medium")
                imported++
            }
        }
        return buildJsonObject { put("success", true); put("imported", imported); put("skipped", skipped) }
    }

    /** A .docx file's table rows as attribute → value: the first cell names the field (lower case, letters
     *  only, so "E-mail" is "email"), the second holds its value. */
    private fun docxFields(file: File): Map<String, String> = ZipFile(file).use { zip ->
        val entry = zip.getEntry("word/document.xml") ?: return emptyMap()
        val w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main"
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(zip.getInputStream(entry))
        val rows = doc.getElementsByTagNameNS(w, "tr")
        (0 until rows.length).mapNotNull { i ->
            val cells = (rows.item(i) as Element).getElementsByTagNameNS(w, "tc")
            if (cells.length < 2) null
            else cells.item(0).textContent.lowercase().filter { it.isLetter() } to cells.item(1).textContent.trim()
        }.toMap()
    }

    private fun website(method: String, site: MutableMap<String, JsonElement>, input: JsonObject): JsonObject {
        if (method != "GET") {
            val info = (site["businessInfo"] as? JsonObject).orEmpty() + (input["businessInfo"] as? JsonObject).orEmpty()
            site["businessInfo"] = JsonObject(info)
        }
        return buildJsonObject { put("data", JsonObject(site)) }
    }

    private fun financeSummary(siteId: String): JsonObject {
        val entries = list("finance-entries", siteId)
        val income = entries.filter { it.s("type") == "income" }.sumOf { it.d("amount") }
        val expense = entries.filter { it.s("type") == "expense" }.sumOf { it.d("amount") }
        return buildJsonObject {
            put("summary", buildJsonObject {
                put("totalIncome", income.toInt().toString()); put("totalExpenses", expense.toInt().toString())
                put("netProfit", (income - expense).toInt().toString())
            })
            put("entries", arr(entries))
        }
    }

    private fun workshopOverview(siteId: String): JsonObject {
        val cards = list("job-cards", siteId)
        return buildJsonObject {
            put("totalActive", cards.count { it.s("status") !in listOf("delivered", "cancelled") }.toString())
            put("stages", buildJsonObject { put("in_progress", cards.count { it.s("status") == "in_progress" }.toString()) })
        }
    }

    private fun notifications(siteId: String): List<Map<String, JsonElement>> =
        list("orders", siteId).filter { it.s("status") == "pending" }.map { obj("_id" to "n-${it.s("_id")}", "title" to "Order ${it.s("orderNumber")} is pending", "type" to "order") } +
            lowStock(siteId).map { obj("_id" to "n-${it.s("_id")}", "title" to "${it.s("name")} is low on stock", "type" to "stock") } +
            list("reviews", siteId).filter { it.s("status") == "pending" }.map { obj("_id" to "n-${it.s("_id")}", "title" to "Review by ${it.s("author")} awaits moderation", "type" to "review") }

    private fun site(id: String) = sites.firstOrNull { it.s("_id") == id } ?: throw HttpError(404, "Site not found")

    private fun bootstrap(site: Map<String, JsonElement>): JsonObject {
        val id = site.s("_id")
        val orders = list("orders", id)
        val todays = todaysOrders(id)
        val revenueToday = todays.sumOf { it.d("total") }
        val workshop = site.s("businessType") == "automotive"
        val sections = buildJsonArray {
            fun section(sid: String, label: String, path: String) = add(buildJsonObject { put("id", sid); put("label", label); put("icon", "•"); put("path", path) })
            section("dashboard", "Dashboard", "/dashboard/business-owner")
            if (workshop) section("workshop", "Workshop", "/dashboard/workshop") else section("products", "Products", "/dashboard/products")
            val hasServices = list("services", id).isNotEmpty() || list("service-bookings", id).isNotEmpty()
            listOfNotNull(
                ("services" to "Services").takeIf { hasServices }, "categories" to "Categories", "orders" to "Orders", "offline-orders" to "Offline Orders",
                ("bookings" to "Bookings").takeIf { list("bookings", id).isNotEmpty() },
                ("service-bookings" to "Service Bookings").takeIf { hasServices }, "finance" to "Finance", "leads" to "Leads",
                "tasks" to "Tasks", "staff" to "Staff", "coupons" to "Coupons", "reviews" to "Reviews", "notifications" to "Notifications",
                "faq" to "FAQ", "website" to "Website", "integrations" to "Integrations",
            ).forEach { (sid, label) -> section(sid, label, "/dashboard/$sid") }
            section("ai-growth", "AI Growth", "/dashboard/ai-growth")
            add(buildJsonObject {
                put("id", "gallery"); put("label", "Gallery"); put("path", "/dashboard/gallery")
                put("subItems", buildJsonArray {
                    listOf("photos" to "Photos", "videos" to "Videos").forEach { (sub, label) ->
                        add(buildJsonObject { put("id", sub); put("label", label); put("path", "/dashboard/gallery/$sub") })
                    }
                })
            })
        }
        return buildJsonObject {
            put("site", JsonObject(site + ("sidebarSections" to sections)))
            put("features", buildJsonObject { put("workshop", workshop); put("serviceBookings", list("service-bookings", id).isNotEmpty()) })
            put("metrics", buildJsonObject {
                put("primaryMetric", buildJsonObject { put("key", "revenueToday"); put("label", "Today's Sales"); put("value", "₹${revenueToday.toInt()}") })
                put("revenueToday", revenueToday)
                put("ordersToday", todays.size)
                put("pendingOrders", orders.count { it.s("status") == "pending" })
                put("totalOrders", orders.size)
                put("productCount", list("products", id).size)
                put("activeJobCards", list("job-cards", id).count { it.s("status") != "delivered" })
                put("pendingServiceBookings", list("service-bookings", id).count { it.s("status") == "pending" })
            })
        }
    }

    // ---- MCP: JSON-RPC 2.0 ----
    private fun mcp(auth: String, req: JsonObject): Triple<Int, JsonElement, String?> {
        val siteId = coll["keys"].orEmpty().firstOrNull { it.s("key") == auth && it.s("status") == "active" }?.s("siteId")
            ?: throw HttpError(401, "Invalid MCP key")
        // JSON-RPC 2.0 treats a request without an id as a notification that gets no reply. This
        // stub still answers such a request, with id null, and an unknown method such as a
        // notification gets the -32601 error.
        val id = req["id"] ?: JsonNull
        fun reply(result: JsonElement) = buildJsonObject { put("jsonrpc", "2.0"); put("id", id); put("result", result) }
        fun error(code: Int, msg: String) = buildJsonObject {
            put("jsonrpc", "2.0"); put("id", id); put("error", buildJsonObject { put("code", code); put("message", msg) })
        }
        val params = req["params"] as? JsonObject ?: JsonObject(emptyMap())
        // A body that fails to parse reaches here as an empty object, because handle substitutes
        // one. It therefore gets -32601 Method not found, where JSON-RPC 2.0 calls for -32700
        // Parse error.
        return when (req["method"]?.jsonPrimitive?.contentOrNull) {
            "initialize" -> Triple(200, reply(buildJsonObject {
                put("protocolVersion", "2024-11-05")
                put("serverInfo", buildJsonObject { put("name", "local-business-mcp"); put("version", "1.0") })
                put("capabilities", buildJsonObject { put("tools", buildJsonObject { }) })
            }), UUID.randomUUID().toString())
            "tools/list" -> Triple(200, reply(buildJsonObject {
                put("tools", buildJsonArray {
                    TOOLS.forEach { (name, desc) ->
                        add(buildJsonObject {
                            put("name", name); put("description", desc)
                            put("inputSchema", buildJsonObject { put("type", "object") })
                            put("annotations", buildJsonObject { put("readOnlyHint", name !in WRITE_TOOLS) })
                        })
                    }
                })
            }), null)
            "tools/call" -> {
                val name = params["name"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val args = params["arguments"] as? JsonObject ?: JsonObject(emptyMap())
                if (TOOLS.none { it.first == name }) return Triple(200, error(-32602, "Unknown tool: $name"), null)
                // An HttpError thrown inside tool, such as the one for an unknown workflow key,
                // escapes mcp. handle then answers with that HTTP status and a plain message
                // object instead of a JSON-RPC response. MCP reports a failed tool call as a
                // result with isError set to true.
                val out = tool(name, siteId, args)
                Triple(200, reply(buildJsonObject {
                    put("content", buildJsonArray { add(buildJsonObject { put("type", "text"); put("text", out.toString()) }) })
                    put("isError", false)
                }), null)
            }
            else -> Triple(200, error(-32601, "Method not found"), null)
        }
    }

    private fun tool(name: String, siteId: String, args: JsonObject): JsonObject {
        val limit = args["limit"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 50
        val today = LocalDate.now().toString()
        val leads = list("leads", siteId)
        val pendingApprovals = list("approvals", siteId).filter { it.s("status") == "pending" }
        val openInbox = list("inbox", siteId).filter { it.s("state") == "open" }
        return when (name) {
            "today_sales" -> {
                val todays = todaysOrders(siteId) +
                    list("offline-orders", siteId).filter { it.s("date") == today }
                buildJsonObject { put("date", today); put("netSales", todays.sumOf { it.d("total") }.toInt()); put("bills", todays.size) }
            }
            "low_stock_products" -> buildJsonObject {
                put("products", arr(lowStock(siteId).take(limit)))
            }
            "list_leads" -> buildJsonObject { put("leads", arr(leads.take(limit))) }
            "list_inbox" -> buildJsonObject { put("items", arr(openInbox.take(limit))) }
            "list_suggestions" -> data(list("approvals", siteId).filter { it.s("status") == (args["status"]?.jsonPrimitive?.contentOrNull ?: "pending") })
            "business_overview" -> buildJsonObject {
                put("business", buildJsonObject { put("name", site(siteId).s("name")) })
                put("openLeads", leads.count { it.s("status") !in listOf("won", "lost") })
                put("toReply", openInbox.size)
                put("suggestionsWaitingForOwner", pendingApprovals.size)
                put("summary", "${leads.size} leads, ${openInbox.size} messages to reply, ${pendingApprovals.size} suggestions waiting")
            }
            "current_season_market" -> {
                val month = LocalDate.now().month.name.lowercase()
                buildJsonObject { put("month", month); put("summary", "In $month, feature your ${list("products", siteId).size} products with seasonal offers.") }
            }
            "business_opportunities" -> {
                val low = lowStock(siteId).map { it.s("name") }
                val hot = leads.filter { it.s("priority") == "high" }.map { it.s("name") }
                buildJsonObject { put("summary", "Restock: ${low.joinToString().ifEmpty { "none" }}. Hot leads: ${hot.joinToString().ifEmpty { "none" }}.") }
            }
            "generate_opportunity_plan" -> {
                val focus = args["focus"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val steps = lowStock(siteId).map { "stock" to "Restock ${it.s("name")} to at least ${it.d("reorderLevel").toInt()}" } +
                    leads.filter { it.s("priority") == "high" && it.s("status") !in listOf("won", "lost") }
                        .map { "leads" to "Call ${it.s("name")} (${it.s("status")})" } +
                    list("orders", siteId).filter { it.s("status") == "pending" }.map { "orders" to "Confirm order ${it.s("orderNumber")} for ${it.s("customerName")}" } +
                    (list("bookings", siteId) + list("service-bookings", siteId)).filter { it.s("status") == "pending" }
                        .map { "bookings" to "Confirm booking for ${it.s("customerName")} on ${it.s("date")}" }
                val chosen = if (focus.isBlank()) steps else steps.sortedByDescending { (area, text) -> area in focus.lowercase() || text.contains(focus, true) }
                buildJsonObject {
                    if (focus.isNotBlank()) put("focus", focus)
                    put("steps", buildJsonArray { chosen.forEachIndexed { i, (_, text) -> add("${i + 1}. $text") } })
                    put("summary", "${chosen.size} steps for ${site(siteId).s("name")}")
                }
            }
            "list_weekly_reports" -> buildJsonObject { put("reports", arr(list("weekly-reports", siteId))) }
            "build_weekly_report" -> {
                val orders = list("orders", siteId)
                val r = add("weekly-reports", siteId, "week" to today, "summary" to "${orders.size} orders worth ₹${orders.sumOf { it.d("total") }.toInt()}")
                buildJsonObject { put("report", JsonObject(r)) }
            }
            "list_workflows" -> buildJsonObject { put("workflows", arr(list("workflows", siteId))) }
            "run_workflow" -> {
                val key = args["workflowKey"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val wf = list("workflows", siteId).firstOrNull { it.s("key") == key } ?: throw HttpError(404, "Unknown workflow $key")
                val run = add("runs", siteId, "workflow" to wf.s("key"), "status" to "completed", "date" to today)
                buildJsonObject { put("runId", run.s("_id")) }
            }
            "plan_content_month" -> {
                val month = YearMonth.parse(args["month"]?.jsonPrimitive?.contentOrNull ?: YearMonth.now().toString())
                val perWeek = args["postsPerWeek"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 3
                val goal = args["goal"]?.jsonPrimitive?.contentOrNull ?: "more sales"
                val topics = (list("products", siteId) + list("services", siteId)).map { it.s("name") }.ifEmpty { listOf(site(siteId).s("name")) }
                val total = (month.lengthOfMonth() + 6) / 7 * perWeek
                val posts = (0 until total).map { i ->
                    obj("date" to month.atDay(1 + i * month.lengthOfMonth() / total).toString(), "topic" to "${topics[i % topics.size]}: $goal")
                }
                val plan = add("content-plans", siteId, "month" to month.toString(), "goal" to goal, "posts" to arr(posts))
                buildJsonObject { put("plan", JsonObject(plan)); put("summary", "$total posts in $month for: $goal") }
            }
            "list_runs" -> buildJsonObject { put("runs", arr(list("runs", siteId))) }
            "draft_reply" -> {
                val target = (list("inbox", siteId) + leads).firstOrNull { it.s("_id") == args["id"]?.jsonPrimitive?.contentOrNull }
                buildJsonObject { put("draft", "Hello ${target?.s("name")?.ifEmpty { null } ?: "there"}, thank you for reaching out. We will get back to you today.") }
            }
            else -> buildJsonObject { // get_updates
                put("updates", arr(pendingApprovals + openInbox))
            }
        }
    }
}

private val WRITE_TOOLS = setOf("build_weekly_report", "run_workflow", "draft_reply", "plan_content_month")
private val TOOLS = listOf(
    "today_sales" to "Net sales and bill count for today",
    "low_stock_products" to "Products at or below their reorder level",
    "list_leads" to "CRM leads",
    "list_inbox" to "Open customer messages",
    "list_suggestions" to "AI suggestions by status",
    "current_season_market" to "Seasonal market notes",
    "business_opportunities" to "Opportunities from stock and leads",
    "generate_opportunity_plan" to "Plan steps from stock, hot leads and pending orders, optionally for a focus",
    "list_weekly_reports" to "Weekly reports built so far",
    "build_weekly_report" to "Build this week's report",
    "plan_content_month" to "Plan a month of posts towards a goal",
    "list_workflows" to "Automation workflows",
    "run_workflow" to "Run a workflow by key",
    "list_runs" to "Workflow runs",
    "draft_reply" to "Draft a reply to a lead or message",
    "get_updates" to "Pending updates for the owner",
    "business_overview" to "Leads, inbox and suggestions at a glance",
)
