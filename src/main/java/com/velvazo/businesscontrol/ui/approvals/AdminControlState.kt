/*
 * Immutable approvals screen state: a loading flag, an optional error and message, and approval,
 * workflow, lead and inbox lists kept as raw JSON objects.
 */
package com.velvazo.businesscontrol.ui.approvals

import kotlinx.serialization.json.JsonObject

data class AdminControlState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val approvals: List<JsonObject> = emptyList(),
    val workflows: List<JsonObject> = emptyList(),
    val leads: List<JsonObject> = emptyList(),
    val inbox: List<JsonObject> = emptyList(),
    val draftedReply: String? = null,
)
