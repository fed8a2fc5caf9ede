/*
 * Holds one tool call's outcome: source server, tool name, error flag and text.
 */
package com.velvazo.businesscontrol.data.mcp

data class McpCallResult(
    val serverId: String,
    val serverName: String,
    val toolName: String,
    val isError: Boolean,
    val text: String,
)
