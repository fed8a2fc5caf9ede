/*
 * Turns a free-text business question into one tool call and a short answer. resolveIntent maps
 * keywords to a tool name with JSON arguments, and handleCommand sends that call through the
 * repository. When a key is stored in the app settings, the tool output goes to a remote text
 * model for a summary. Otherwise, or when that request yields nothing, formatFallbackSummary
 * builds a fixed-layout summary from the tool JSON. Every outcome, including failures, comes back
 * as an AiReply rather than an exception.
 */
package com.velvazo.businesscontrol.domain.ai

import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class AiCommandAgent @Inject constructor(
    private val repo: BusinessRepository,
    private val appPrefs: AppPrefs,
    private val okHttp: OkHttpClient,
    private val json: Json,
) {
    /**
     * Content type for the summary request body built in summarizeWithGemini.
     */
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Picks a tool by lowercase substring checks; the first matching branch wins, so branch order
     * decides overlaps, e.g. "weekly sales report" gives today_sales, not list_weekly_reports.
     */
    fun resolveIntent(query: String): AiToolSelection {
        val q = query.trim().lowercase()
        return when {
            q.contains("sale") || q.contains("revenue") || q.contains("billing") || q.contains("turnover") ->
                AiToolSelection("today_sales")
            q.contains("stock") || q.contains("inventory") || q.contains("reorder") || q.contains("out of") ->
                AiToolSelection("low_stock_products", buildJsonObject { put("limit", 20) })
            // Example: "follow ups due today" contains "follow" and "due", so it selects
            // list_leads with limit 15 and dueOnly true.
            q.contains("lead") || q.contains("follow") ->
                AiToolSelection("list_leads", buildJsonObject {
                    put("limit", 15)
                    if (q.contains("due")) put("dueOnly", true)
                })
            // "review" lands here rather than in the approvals branch below, because this branch
            // is checked first.
            q.contains("inbox") || q.contains("message") || q.contains("enquir") || q.contains("review") ->
                AiToolSelection("list_inbox", buildJsonObject { put("state", "open") })
            q.contains("approv") || q.contains("suggest") || q.contains("pending") ->
                AiToolSelection("list_suggestions", buildJsonObject { put("status", "pending") })
            q.contains("season") || q.contains("festival") ->
                AiToolSelection("current_season_market")
            q.contains("opportunit") || q.contains("growth") || q.contains("campaign") ->
                AiToolSelection("business_opportunities")
            q.contains("weekly") || q.contains("report") ->
                AiToolSelection("list_weekly_reports")
            q.contains("workflow") || q.contains("automation") ->
                AiToolSelection("list_workflows")
            // Matches any word containing "run", so this plain substring test is kept last before
            // the overview default.
            q.contains("run") ->
                AiToolSelection("list_runs")
            else -> AiToolSelection("business_overview")
        }
    }

    /**
     * Produces a reply for every input. A blank query gets a usage hint. A failed repository call
     * or a tool-level error gets an error reply. Otherwise it returns a summary along with the raw
     * tool text.
     */
    suspend fun handleCommand(query: String): AiReply {
        val trimmed = query.trim()
        if (trimmed.isBlank()) {
            return AiReply("Ask about today's sales, low stock, open leads, inbox, approvals, or opportunities.")
        }
        val selection = resolveIntent(trimmed)
        val result = repo.callMcpToolRaw(selection.toolName, selection.args.toString())
        // The getOrElse lambda returns from handleCommand itself, so on failure no summary is
        // attempted.
        val call = result.getOrElse { err ->
            return AiReply(err.message ?: "Unable to reach Business MCP", selection.toolName, isError = true)
        }
        if (call.isError) {
            return AiReply(call.text, selection.toolName, call.text, true)
        }

        val geminiKey = appPrefs.settings.value.geminiApiKey
        // A blank key skips the network summary entirely, and a null result from it falls back to
        // the local formatter.
        val summary = if (geminiKey.isBlank()) {
            formatFallbackSummary(selection.toolName, call.text)
        } else {
            summarizeWithGemini(geminiKey, trimmed, selection.toolName, call.text)
                ?: formatFallbackSummary(selection.toolName, call.text)
        }
        return AiReply(summary, selection.toolName, call.text)
    }

    /**
     * Parses the tool text as a JSON object. Unparsable or non-object text comes back as its first
     * 1200 characters, and tools without a layout here get the first 1000.
     */
    internal fun formatFallbackSummary(toolName: String, rawText: String): String {
        val obj = runCatching { json.parseToJsonElement(rawText).jsonObject }.getOrNull()
            ?: return rawText.take(1200)
        return when (toolName) {
            "today_sales" -> {
                // Accepts either of two field names for each figure, falling back to "0". Gross
                // sales falls back to the net value.
                val net = obj["netSales"]?.jsonPrimitive?.contentOrNull ?: obj["totalSales"]?.jsonPrimitive?.contentOrNull ?: "0"
                val gross = obj["grossSales"]?.jsonPrimitive?.contentOrNull ?: net
                val bills = obj["bills"]?.jsonPrimitive?.contentOrNull ?: obj["billCount"]?.jsonPrimitive?.contentOrNull ?: "0"
                "Today's Sales:\n• Net sales: ₹$net\n• Gross sales: ₹$gross\n• Bills count: $bills"
            }
            "low_stock_products" -> {
                val items = obj["items"]?.jsonArray ?: obj["products"]?.jsonArray
                // Returns straight from the function, skipping the heading, when no list is
                // present or it is empty.
                if (items == null || items.isEmpty()) return "All tracked products are above reorder level."
                // Shows at most 8 rows, but the heading counts the whole list; 12 items give "Low
                // Stock Items (12):" with 8 bullets.
                val lines = items.take(8).map { el ->
                    val p = el.jsonObject
                    val name = p["name"]?.jsonPrimitive?.contentOrNull ?: "Item"
                    val stock = p["stock"]?.jsonPrimitive?.contentOrNull ?: "0"
                    "• $name (stock: $stock)"
                }
                "Low Stock Items (${items.size}):\n${lines.joinToString("\n")}"
            }
            "list_leads" -> {
                val leads = obj["leads"]?.jsonArray
                if (leads == null || leads.isEmpty()) return "No matching leads found."
                val lines = leads.take(8).map { el ->
                    val l = el.jsonObject
                    val name = l["name"]?.jsonPrimitive?.contentOrNull ?: "Lead"
                    val status = l["status"]?.jsonPrimitive?.contentOrNull ?: ""
                    "• $name [$status]"
                }
                "Leads (${leads.size}):\n${lines.joinToString("\n")}"
            }
            "list_suggestions" -> {
                val items = obj["data"]?.jsonArray
                if (items == null || items.isEmpty()) return "No pending approvals waiting in the Approval Center."
                // Approvals list at most 6 titles, fewer than the other lists.
                val lines = items.take(6).map { el ->
                    val title = el.jsonObject["title"]?.jsonPrimitive?.contentOrNull ?: "Suggestion"
                    "• $title"
                }
                "Pending Approvals (${items.size}):\n${lines.joinToString("\n")}"
            }
            "business_overview" -> {
                // The business name is read from a nested object and defaults to "Your Business".
                val name = obj["business"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull ?: "Your Business"
                val leads = obj["openLeads"]?.jsonPrimitive?.contentOrNull ?: "0"
                val inbox = obj["toReply"]?.jsonPrimitive?.contentOrNull ?: "0"
                val waiting = obj["suggestionsWaitingForOwner"]?.jsonPrimitive?.contentOrNull ?: "0"
                "$name Overview:\n• Open leads: $leads\n• Inbox awaiting reply: $inbox\n• Pending approvals: $waiting"
            }
            else -> rawText.take(1000)
        }
    }

    /**
     * Returns the model's text, or null on any failure. runCatching turns thrown errors into null,
     * and a non-2xx status returns null early. The work runs on the IO dispatcher because
     * execute() blocks.
     */
    private suspend fun summarizeWithGemini(
        apiKey: String,
        question: String,
        toolName: String,
        toolJson: String,
    ): String? = withContext(Dispatchers.IO) {
        runCatching {
            val prompt = buildString {
                append("You are a concise business assistant for a Northwind business owner. ")
                append("User asked: \"$question\". ")
                append("Live data from MCP tool `$toolName`:\n")
                // Tool output is cut to 4000 characters to bound the prompt size.
                append(toolJson.take(4000))
                append("\nGive a clear, short bullet-point answer with INR (₹) where applicable.")
            }
            val body = buildJsonObject {
                putJsonArray("contents") {
                    add(buildJsonObject {
                        putJsonArray("parts") {
                            add(buildJsonObject { put("text", prompt) })
                        }
                    })
                }
            }.toString()
            // The API key is sent as a query parameter rather than a header.
            val url = "https://generativelanguage.googleapis.com/v1beta/models/gemini-2.0-flash:generateContent?key=$apiKey"
            val req = Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .post(body.toRequestBody(jsonMedia))
                .build()
            // use closes the response on every path, including the early null return.
            okHttp.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val raw = resp.body?.string().orEmpty()
                val root = json.parseToJsonElement(raw).jsonObject
                // Takes the text of the first part of the first candidate. Any missing level in
                // that chain yields null, which handleCommand treats like a failure.
                root["candidates"]?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("content")?.jsonObject
                    ?.get("parts")?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("text")?.jsonPrimitive?.contentOrNull
            }
        }.getOrNull()
    }
}
