package com.velvazo.businesscontrol.domain.ai

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/**
 * Выбранный тул и аргументы для его вызова.
 */
data class AiToolSelection(
    val toolName: String,
    val args: JsonObject = buildJsonObject { },
)
