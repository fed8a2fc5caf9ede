/*
 * Holds the chat screen's state: the message list, a sending flag, and the outcome of MCP tool
 * discovery.
 */
package com.velvazo.businesscontrol.ui.chat

import com.velvazo.businesscontrol.data.mcp.McpToolDef

/**
 * A new state starts with one non-user greeting with id 1.
 */
data class AiChatUiState(
    val messages: List<ChatMessage> = listOf(
        ChatMessage(
            id = 1,
            fromUser = false,
            text = "Ask me about today's sales, low stock, open leads, inbox, pending approvals, " +
                "market opportunities, or weekly reports.",
        ),
    ),
    val isSending: Boolean = false,
    /** MCP tools discovered from the server. */
    val discoveredTools: List<McpToolDef> = emptyList(),
    /** Error from MCP tool discovery, if any. */
    val toolsError: String? = null,
)
