/*
 * Immutable snapshot of the bookings admin screen, replaced as a whole via copy on every change.
 */
package com.velvazo.businesscontrol.ui.admin

import kotlinx.serialization.json.JsonObject

data class BookingsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val rentalBookings: List<JsonObject> = emptyList(),
    val serviceBookings: List<JsonObject> = emptyList()
)
