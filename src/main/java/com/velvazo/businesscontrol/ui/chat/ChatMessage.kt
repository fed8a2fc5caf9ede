/*
 * Holds one immutable chat line, from the user or a reply.
 */
package com.velvazo.businesscontrol.ui.chat

data class ChatMessage(
    val id: Long,
    val fromUser: Boolean,
    val text: String,
    val toolUsed: String? = null,
    val isError: Boolean = false,
)
