/*
 * Immutable workshop screen state: a loading flag, an optional error and message, two counts, and
 * job card, technician and quotation lists kept as raw JSON objects.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class WorkshopUiState(
    val isLoading: Boolean = false, val error: String? = null, val message: String? = null,
    val activeCount: String = "0", val inProgressCount: String = "0",
    val jobCards: List<JsonObject> = emptyList(),
    val technicians: List<JsonObject> = emptyList(), val quotations: List<JsonObject> = emptyList(),
)
