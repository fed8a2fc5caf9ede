/*
 * Describes one labelled metric; value is text, defaulting to "0".
 */
package com.velvazo.businesscontrol.data.model

data class PrimaryMetric(
    val key: String = "",
    val label: String = "Revenue",
    val icon: String = "📊",
    val value: String = "0",
    val sub: String = ""
)
