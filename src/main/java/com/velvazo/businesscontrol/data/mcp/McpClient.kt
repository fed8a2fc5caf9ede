/*
 * Talks to an MCP server over HTTP using JSON-RPC 2.0, either listing its tools or calling one.
 * Each public call first sends an initialize request to obtain a session id from the
 * Mcp-Session-Id response header, then sends its own request with that id, so every operation
 * costs two POSTs. postRpc handles transport: it accepts plain JSON or an event-stream body and
 * throws on HTTP failure. checkRpcError throws on a JSON-RPC error object. Both public methods run
 * on the IO dispatcher and report any exception as a failed Result.
 */
package com.velvazo.businesscontrol.data.mcp

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class McpClient @Inject constructor(
    private val okHttp: OkHttpClient,
    private val json: Json
) {
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Tools with a blank or missing name are dropped, and a missing tools array yields an empty
     * list. A tool without a readOnlyHint annotation counts as read-only, and inputSchema is kept
     * as raw JSON text, "{}" when absent.
     */
    suspend fun discoverTools(server: McpServerConfig): Result<List<McpToolDef>> = withContext(Dispatchers.IO) {
        runCatching {
            // A null session id is accepted: initialize failures are swallowed, and the list
            // request is then sent without the header.
            val sessionId = initializeSession(server)
            val listReq = buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", 2)
                put("method", "tools/list")
                put("params", buildJsonObject {})
            }.toString()
            val (root, _) = postRpc(server, listReq, sessionId)
            checkRpcError(root)
            val resultObj = root["result"]?.jsonObject
            val toolsArr = resultObj?.get("tools")?.jsonArray ?: JsonArray(emptyList())
            // el.jsonObject throws on a non-object entry, which fails the whole Result rather than
            // skipping that entry.
            toolsArr.mapNotNull { el ->
                val obj = el.jsonObject
                val name = obj["name"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
                if (name.isBlank()) return@mapNotNull null
                val desc = obj["description"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val schema = obj["inputSchema"]?.toString() ?: "{}"
                val readOnly = obj["annotations"]?.jsonObject?.get("readOnlyHint")?.jsonPrimitive?.booleanOrNull ?: true
                McpToolDef(name = name, description = desc, inputSchemaJson = schema, readOnlyHint = readOnly)
            }
        }
    }

    suspend fun callTool(server: McpServerConfig, toolName: String, argumentsJson: String = "{}"): Result<McpCallResult> = withContext(Dispatchers.IO) {
        runCatching {
            val sessionId = initializeSession(server)
            // Blank or unparseable argument text falls back to an empty object, so the call still
            // goes out, with no arguments.
            val argsEl = runCatching {
                json.parseToJsonElement(argumentsJson.ifBlank { "{}" })
            }.getOrElse { buildJsonObject {} }
            val callReq = buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", 3)
                put("method", "tools/call")
                put("params", buildJsonObject {
                    put("name", toolName)
                    put("arguments", argsEl)
                })
            }.toString()
            val (root, _) = postRpc(server, callReq, sessionId)
            checkRpcError(root)
            val resultObj = root["result"]?.jsonObject ?: buildJsonObject {}
            // Only a literal true marks an error; an absent or non-boolean isError counts as
            // success.
            val isError = resultObj["isError"]?.jsonPrimitive?.booleanOrNull == true
            val contentArr = resultObj["content"]?.jsonArray ?: JsonArray(emptyList())
            // Each content item contributes its text field, or its whole JSON if it has none, and
            // items are joined by newlines. Empty content falls back to the result object's JSON,
            // which is at least "{}", so text is never blank.
            val text = contentArr.mapNotNull { c ->
                val o = c.jsonObject
                o["text"]?.jsonPrimitive?.contentOrNull ?: o.toString()
            }.joinToString("\n").ifBlank { resultObj.toString() }
            McpCallResult(
                server.id,
                server.name,
                toolName,
                isError,
                text
            )
        }
    }

    /**
     * Sends initialize with id 1 and returns the server-assigned session id, or null if the
     * request fails or no header comes back. The response body is ignored.
     */
    private fun initializeSession(server: McpServerConfig): String? {
        val initReq = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", "initialize")
            put("params", buildJsonObject {
                put("protocolVersion", "2024-11-05")
                put("capabilities", buildJsonObject {})
                put("clientInfo", buildJsonObject {
                    put("name", "GetHubBusinessControl")
                    put("version", "1.0.0")
                })
            })
        }.toString()
        return runCatching { postRpc(server, initReq, sessionId = null).second }.getOrNull()
    }

    private fun postRpc(server: McpServerConfig, payload: String, sessionId: String?): Pair<JsonObject, String?> {
        val endpoint = server.url.trim()
        // Any other scheme makes require throw IllegalArgumentException, which the caller's
        // runCatching turns into a failed Result.
        require(endpoint.startsWith("http://") || endpoint.startsWith("https://")) { "Invalid MCP URL: $endpoint" }
        val req = Request.Builder()
            .url(endpoint)
            .header("Content-Type", "application/json")
            .header("Accept", "application/json, text/event-stream")
            .post(payload.toRequestBody(jsonMedia))
            .apply {
                val token = server.authToken.trim()
                if (token.isNotBlank()) {
                    // A token containing a space is taken as the full header value (e.g. "Basic ...").
                    val base = if (token.contains(' ')) token else "Bearer $token"
                    header("Authorization", base)
                }
                if (!sessionId.isNullOrBlank()) {
                    header("Mcp-Session-Id", sessionId)
                }
            }
            .build()
        // execute() blocks, which is why both callers switch to Dispatchers.IO. use closes the
        // response once the body is read.
        okHttp.newCall(req).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                val err = runCatching {
                    val obj = json.parseToJsonElement(raw).jsonObject
                    (obj["error"]?.jsonObject?.get("message") as? JsonPrimitive)?.contentOrNull
                }.getOrNull()
                // Prefers the server's JSON-RPC error message; otherwise it reports the status
                // code and the first 240 characters of the body.
                throw IllegalStateException(err ?: "MCP HTTP ${resp.code}: ${raw.take(240)}")
            }
            // Falls back to the id that was sent, so a server that does not echo the header keeps
            // the current session.
            val newSession = resp.header("Mcp-Session-Id") ?: sessionId
            val jsonPayload = extractJsonFromBody(raw)
            val root = json.parseToJsonElement(jsonPayload).jsonObject
            return root to newSession
        }
    }

    // Responses may arrive as an SSE stream; then the last JSON "data:" line is used.
    internal fun extractJsonFromBody(raw: String): String {
        val trimmed = raw.trim()
        // For a body of "event: message" followed by "data: {"id":2}", the result is {"id":2}. If
        // no data line holds an object, the trimmed body is returned and parsing in postRpc fails.
        if (trimmed.startsWith("{")) return trimmed
        val dataLine = trimmed.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith("data:") }
            .map { it.removePrefix("data:").trim() }
            .lastOrNull { it.startsWith("{") }
        return dataLine ?: trimmed
    }

    private fun checkRpcError(root: JsonObject) {
        val err = root["error"]?.jsonObject ?: return
        // The code is read as text, so a missing code yields "MCP RPC Error : message".
        val code = err["code"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val msg = err["message"]?.jsonPrimitive?.contentOrNull ?: err.toString()
        throw IllegalStateException("MCP RPC Error $code: $msg")
    }
}
