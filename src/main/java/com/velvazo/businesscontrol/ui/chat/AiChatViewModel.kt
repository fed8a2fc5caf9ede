/*
 * Drives a chat screen through one observed StateFlow of AiChatUiState. Each send appends the
 * user's message and sets isSending at once, then a viewModelScope coroutine awaits the agent or a
 * direct repository tool call and appends the reply, clearing isSending. One nextId counter
 * numbers messages in creation order, and tool discovery only touches discoveredTools and
 * toolsError.
 */
package com.velvazo.businesscontrol.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.domain.ai.AiCommandAgent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class AiChatViewModel @Inject constructor(
    private val agent: AiCommandAgent,
    private val repo: BusinessRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(AiChatUiState())
    val state: StateFlow<AiChatUiState> = _state.asStateFlow()
    /**
     * Shared by user and bot messages, so ids stay unique and increasing.
     */
    private var nextId = 2L

    fun sendQuery(query: String) {
        val trimmed = query.trim()
        // Whitespace-only input returns before any message or state change.
        if (trimmed.isBlank()) return
        val userMsg = ChatMessage(nextId++, fromUser = true, text = trimmed)
        _state.update { it.copy(messages = it.messages + userMsg, isSending = true) }
        viewModelScope.launch {
            val reply = agent.handleCommand(trimmed)
            val botMsg = ChatMessage(
                nextId++,
                fromUser = false,
                text = reply.text,
                toolUsed = reply.toolUsed,
                isError = reply.isError,
            )
            _state.update { it.copy(messages = it.messages + botMsg, isSending = false) }
        }
    }

    fun loadMcpTools() {
        viewModelScope.launch {
            // Clears a stale error before the call so the UI does not show it during the reload.
            _state.update { it.copy(toolsError = null) }
            val res = repo.discoverMcpTools()
            // On failure getOrElse yields an empty tool list and the exception message becomes
            // toolsError; on success exceptionOrNull is null, so toolsError stays cleared.
            _state.update {
                it.copy(
                    discoveredTools = res.getOrElse { emptyList() },
                    toolsError = res.exceptionOrNull()?.message,
                )
            }
        }
    }

    fun runDirectTool(toolName: String, argsJson: String) {
        val userMsg = ChatMessage(nextId++, fromUser = true, text = "Run MCP tool: $toolName")
        _state.update { it.copy(messages = it.messages + userMsg, isSending = true) }
        viewModelScope.launch {
            // Blank arguments become an empty JSON object, so "  " is sent as "{}".
            val res = repo.callMcpToolRaw(toolName, argsJson.ifBlank { "{}" })
            // Both branches tag the reply with toolName; a failure always shows as an error,
            // falling back to "Tool error" when the exception has no message.
            val botMsg = res.fold(
                onSuccess = { result ->
                    ChatMessage(
                        nextId++,
                        fromUser = false,
                        text = result.text,
                        toolUsed = toolName,
                        isError = result.isError,
                    )
                },
                onFailure = { e ->
                    ChatMessage(
                        nextId++,
                        fromUser = false,
                        text = e.message ?: "Tool error",
                        toolUsed = toolName,
                        isError = true,
                    )
                },
            )
            _state.update { it.copy(messages = it.messages + botMsg, isSending = false) }
        }
    }
}
