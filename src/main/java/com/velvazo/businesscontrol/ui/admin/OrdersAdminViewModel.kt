/*
 * Loads a site's online and offline orders from BusinessRepository and exposes them, with loading,
 * error and message fields, as a read-only OrdersUiState flow. updateStatus posts a status change,
 * records an outcome message, then calls refresh so the lists show the change.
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
class OrdersAdminViewModel @Inject constructor(
    private val repo: BusinessRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(OrdersUiState())
    val state: StateFlow<OrdersUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Both requests start before either is awaited, so they run concurrently and the wait
            // is about the slower of the two.
            val onlineDef = async { repo.listOrders(siteId) }
            val offlineDef = async { repo.listOfflineOrders(siteId) }
            val onRes = onlineDef.await()
            val offRes = offlineDef.await()
            // A failed fetch leaves its list empty through orEmpty, and error is taken from the
            // online result first, then the offline one.
            _state.update { it.copy(
                isLoading = false,
                onlineOrders = onRes.getOrNull()?.arr("orders", "data").orEmpty(),
                offlineOrders = offRes.getOrNull()?.arr("orders", "offlineOrders", "bills", "data").orEmpty(),
                error = (onRes.exceptionOrNull() ?: offRes.exceptionOrNull())?.message,
            ) }
        }
    }

    fun updateStatus(siteId: String, orderId: String, status: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateOrderStatus(siteId, orderId, status)
            _state.update { it.copy(isLoading = false, message = if (res.isSuccess) "Order marked $status" else "Failed: ${res.exceptionOrNull()?.message}") }
            // refresh launches its own coroutine, so this returns without waiting for the reload.
            refresh(siteId)
        }
    }
}
