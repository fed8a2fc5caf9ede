/*
 * Serializable tool description whose isWriteLike check treats a tool as write-like when
 * readOnlyHint is false or its lowercased name contains any listed fragment.
 */
package com.velvazo.businesscontrol.data.mcp

import kotlinx.serialization.Serializable

@Serializable
data class McpToolDef(
    val name: String,
    val description: String = "",
    val inputSchemaJson: String = "{}",
    val readOnlyHint: Boolean = true,
) {
    fun isWriteLike(): Boolean {
        if (!readOnlyHint) return true
        val n = name.lowercase()
        // Example: "Get_Updates" lowercases to "get_updates", which contains "update", so the
        // result is true.
        return WRITE_NAMES.any { n.startsWith(it) || n.contains(it) }
    }

    companion object {
        private val WRITE_NAMES = listOf(
            "suggest_",
            "draft_",
            "plan_",
            "build_",
            "run_",
            "generate_",
            "update",
            "create",
            "delete",
        )
    }
}
