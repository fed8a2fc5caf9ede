/*
 * Connection settings for one MCP server: identifier, display name, URL and auth token.
 */
package com.velvazo.businesscontrol.data.mcp

data class McpServerConfig(
    val id: String,
    val name: String,
    val url: String,
    val authToken: String,
)
