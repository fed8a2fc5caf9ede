/*
 * Shows a business chat screen whose content all comes from the view model's state flow.
 * Quick-prompt chips and the send button both pass text to vm.sendQuery, while the mic button only
 * calls the caller's onVoiceCommand. The toolbar button calls vm.loadMcpTools and opens a bottom
 * sheet that shows state.toolsError, an empty hint or the list of state.discoveredTools. Each tool
 * card hides the sheet and calls vm.runDirectTool. Message bubbles are styled by role, and
 * fixed tool-call banner lines are removed from their text before display.
 */
package com.velvazo.businesscontrol.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ExperimentalMaterial3Api
import com.velvazo.businesscontrol.data.mcp.McpToolDef
import com.velvazo.businesscontrol.ui.common.GradientSectionHeader
import com.velvazo.businesscontrol.ui.theme.SectionAccents

/**
 * Each chip sends its label unchanged, skipping the text field and the isSending check that guards
 * the send button.
 */
private val QUICK_PROMPTS = listOf(
    "Business overview",
    "Today's sales",
    "Low stock items",
    "Open leads",
    "Pending approvals",
    "Market opportunities",
    "Weekly report"
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatScreen(
    vm: AiChatViewModel,
    onVoiceCommand: () -> Unit
) {
    // Every emission of vm.state recomposes this screen, so messages, isSending, toolsError and
    // discoveredTools are always read from one snapshot.
    val state by vm.state.collectAsState()
    // Typed text and sheet visibility are local UI state, not held in the view model.
    var input by remember { mutableStateOf("") }
    var showToolsSheet by remember { mutableStateOf(false) }

    val ac = SectionAccents.aiChat

    Column(modifier = Modifier.fillMaxSize().padding(14.dp)) {
        // The tool list is requested and the sheet opened in the same click, so the sheet first
        // shows whatever state holds then and updates as it changes.
        GradientSectionHeader(
            title = "Business AI Assistant",
            subtitle = "Natural language & Voice queries via Business MCP (/api/mcp)",
            accent = ac,
            loading = state.isSending,
            actions = {
                IconButton(onClick = {
                    vm.loadMcpTools()
                    showToolsSheet = true
                }) { Icon(Icons.Filled.Build, contentDescription = "Discover MCP Tools") }
            }
        )

        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            QUICK_PROMPTS.forEach { prompt ->
                AssistChip(
                    onClick = { vm.sendQuery(prompt) },
                    label = { Text(prompt) }
                )
            }
        }

        // The bar and its 6dp spacer appear only while isSending is true, pushing the message list
        // down by that height.
        if (state.isSending) {
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // weight(1f) gives the list all height left over, which keeps the input row pinned to the
        // bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keying by id keeps item identity when messages are added; LazyColumn throws if two
            // messages share an id.
            items(state.messages, key = { it.id }) { message ->
                ChatMessageItem(message)
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onVoiceCommand) {
                Icon(Icons.Filled.Mic, contentDescription = "Voice Command")
            }
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("e.g. 'Show low stock items' or 'What's today's sales?'") },
                singleLine = true
            )
            Spacer(Modifier.width(6.dp))
            // The text is copied before clearing, because reading input after the reset would send
            // an empty string. The button stays disabled while a query is in flight or the input
            // is blank or only whitespace.
            IconButton(
                onClick = {
                    val q = input
                    input = ""
                    vm.sendQuery(q)
                },
                enabled = !state.isSending && input.isNotBlank()
            ) {
                Icon(Icons.Filled.Send, contentDescription = "Send")
            }
        }
    }

    if (showToolsSheet) {
        ModalBottomSheet(onDismissRequest = { showToolsSheet = false }) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Business MCP Tools (/api/mcp)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // An error hides the list even when discoveredTools is not empty; the empty hint
                // shows only with no error and no tools.
                if (state.toolsError != null) {
                    Text(state.toolsError!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                } else if (state.discoveredTools.isEmpty()) {
                    Text("No tools loaded yet. Ensure Business MCP Key is set in Settings.", style = MaterialTheme.typography.bodySmall)
                } else {
                    // A fixed 340dp height bounds this lazy list inside the sheet's Column.
                    LazyColumn(modifier = Modifier.height(340.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // No key is given, so tools are identified by position in the list.
                        items(state.discoveredTools) { tool ->
                            ToolItem(tool, vm, onDone = { showToolsSheet = false })
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

@Composable
private fun ChatMessageItem(message: ChatMessage) {
    // The value named align holds card colors: outlined colors for USER, filled card colors for
    // every other role.
    val align = when (message.fromUser) {
        true -> CardDefaults.outlinedCardColors()
        else -> CardDefaults.cardColors()
    }
    // The 2dp corner is top-end for USER and top-start otherwise, so bubbles point toward opposite
    // sides.
    val shape = when (message.fromUser) {
        true -> RoundedCornerShape(topStart = 14.dp, topEnd = 2.dp, bottomStart = 14.dp, bottomEnd = 14.dp)
        else -> RoundedCornerShape(topStart = 2.dp, topEnd = 14.dp, bottomStart = 14.dp, bottomEnd = 14.dp)
    }

    // Only USER bubbles get a 1dp outline border; other roles get none.
    Card(colors = align, shape = shape, border = if (message.fromUser) BorderStroke(1.dp, MaterialTheme.colorScheme.outline) else null) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(
                text = if (message.fromUser) "You" else "AI",
                fontWeight = FontWeight.SemiBold,
                color = if (message.fromUser) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(Modifier.height(2.dp))
            // The exact banner texts, blank lines included, are removed only when the message
            // names ask_business_assistant. For example "🔧 Model requested tool call:
            // ask_business_assistant\n\nHello" becomes "Hello"; a banner with other spacing stays
            // as is.
            val displayText = if (message.text.contains("ask_business_assistant")) {
                message.text
                    .replace("🔧 Model requested tool call: ask_business_assistant\n\n", "")
                    .replace("📝 Format: Markdown\n\n---\n\n", "")
            } else {
                message.text
            }
            Text(
                text = displayText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
private fun ToolItem(tool: McpToolDef, vm: AiChatViewModel, onDone: () -> Unit) {
    Card { Column(modifier = Modifier.padding(10.dp)) {
        Text(tool.name, fontWeight = FontWeight.SemiBold)
        // A null description is shown as a fixed placeholder.
        Text(tool.description ?: "No description provided.", style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // onDone hides the sheet, then runDirectTool starts the call in the view model's scope
            // with the tool's name and input schema, so it outlives this card.
            AssistChip(onClick = {
                onDone()
                vm.runDirectTool(tool.name, tool.inputSchemaJson)
            }, label = { Text("Call Tool") })
        }
    } }
}
