package com.velvazo.businesscontrol.domain.ai

/**
 * Один ответ агента: текст, имя использованного тула, сырой JSON и признак ошибки.
 */
data class AiReply(
    val text: String,
    val toolUsed: String? = null,
    val rawJson: String? = null,
    val isError: Boolean = false,
)
