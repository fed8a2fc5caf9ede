/*
 * Loads a site's rental and service bookings into one observable state and lets an admin change
 * either kind of booking's status. refresh fetches both lists concurrently and writes the loading
 * flag, the error and both lists in a single state update. Each status updater calls the
 * repository, posts a success or error message, then calls refresh so the lists show the change.
 * Every write goes through _state.update on the same shared state.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BookingsAdminViewModel @Inject constructor(
    private val repo: BusinessRepository
) : ViewModel() {
    private val _state = MutableStateFlow(BookingsUiState())
    val state: StateFlow<BookingsUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            // The previous lists and message stay visible while loading; only the error is
            // cleared.
            _state.update { it.copy(isLoading = true, error = null) }

            // Rental and service bookings are fetched in parallel
            val bDef = async { repo.listBookings(siteId) }
            val sbDef = async { repo.listServiceBookings(siteId) }

            val bRes = bDef.await()
            val sbRes = sbDef.await()

            // Either result's failure fills error, the rental one first. If either fetch fails or
            // extraction yields null, orEmpty leaves that list empty.
            _state.update {
                it.copy(
                    isLoading = false,
                    error = (bRes.exceptionOrNull() ?: sbRes.exceptionOrNull())?.message,
                    rentalBookings = bRes.getOrNull()?.let { r -> r.arr("bookings", "data") }.orEmpty(),
                    serviceBookings = sbRes.getOrNull()?.let { r -> r.arr("bookings", "appointments", "data") }.orEmpty()
                )
            }
        }
    }

    fun updateRentalStatus(siteId: String, id: String, status: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateBookingStatus(siteId, id, status)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ "Booking marked $status" }, { "Error: ${it.message}" })
                )
            }
            // refresh starts its own coroutine and does not wait. isLoading briefly returns to
            // true, and the message set above survives because refresh never clears it.
            refresh(siteId)
        }
    }

    fun updateServiceStatus(siteId: String, id: String, status: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateServiceBookingStatus(siteId, id, status)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ "Appointment marked $status" }, { "Error: ${it.message}" })
                )
            }
            // Same sequence as the rental updater, but it targets service appointments.
            refresh(siteId)
        }
    }
}
