/*
 * Holds catalog admin screen state for one site in a single state flow and changes it through the
 * repository. refresh loads products, services and categories together. Each add, update or delete
 * method sets a loading flag, awaits one repository call, writes a success or failure message, and
 * then calls refresh so the lists reflect the change. Every call runs in viewModelScope, so
 * in-flight work is cancelled when the view model is cleared.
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

/**
 * Manages the catalog's admin surface: products, services, and categories.
 */
@HiltViewModel
class CatalogAdminViewModel @Inject constructor(
    private val repo: BusinessRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen reads it through the read-only state flow
     * below.
     */
    private val _state = MutableStateFlow(CatalogUiState())
    val state: StateFlow<CatalogUiState> = _state.asStateFlow()

    /**
     * Calls overlap freely, so when two refreshes run at once the one that finishes last sets the
     * lists.
     */
    fun refresh(siteId: String) {
        viewModelScope.launch {
            // Clears error but keeps message, so a message set by a mutation just before its
            // refresh stays visible.
            _state.update { it.copy(isLoading = true, error = null) }
            // The three requests run concurrently, so the total wait is about that of the slowest
            // request.
            val prodDef = async { repo.listProducts(siteId) }
            val svcDef = async { repo.listServices(siteId) }
            val catDef = async { repo.listCategories(siteId) }

            val productsResult = prodDef.await()
            val servicesResult = svcDef.await()
            val categoriesResult = catDef.await()

            // The first failure of products, services and categories sets error. A failed call,
            // or arr giving null, leaves that list empty.
            _state.update {
                it.copy(
                    isLoading = false,
                    error = (productsResult.exceptionOrNull() ?: servicesResult.exceptionOrNull() ?: categoriesResult.exceptionOrNull())?.message,
                    products = productsResult.getOrNull()?.arr("products", "data").orEmpty(),
                    services = servicesResult.getOrNull()?.arr("services", "data").orEmpty(),
                    categories = categoriesResult.getOrNull()?.arr("categories", "data").orEmpty(),
                )
            }
        }
    }

    fun addProduct(
        siteId: String,
        name: String,
        price: Double,
        stock: Int,
        categoryId: String,
        sku: String,
        desc: String,
        status: String,
    ) {
        viewModelScope.launch {
            // Clears message but not error, so an error from an earlier refresh stays until the
            // next refresh.
            _state.update { it.copy(isLoading = true, message = null) }
            // desc goes before categoryId and sku here, but after them in updateProduct; keep each
            // call in step with its repository method.
            val res = repo.createProduct(siteId, name, price, stock, desc, categoryId, sku, status)
            _state.update {
                // fold turns the Result into one line of text. For example, a failure with message
                // "timeout" gives "Create failed: timeout".
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Product '$name' created" }, { e -> "Create failed: ${e.message}" }),
                )
            }
            // refresh starts its own coroutine without being awaited, so isLoading turns true
            // again right after the message is set.
            refresh(siteId)
        }
    }

    fun updateProduct(
        siteId: String,
        productId: String,
        name: String,
        price: Double,
        stock: Int,
        categoryId: String,
        sku: String,
        desc: String,
        status: String,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateProduct(siteId, productId, name, price, stock, categoryId, sku, desc, status)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Product '$name' updated" }, { e -> "Update failed: ${e.message}" }),
                )
            }
            refresh(siteId)
        }
    }

    /**
     * name is used only in the message; the repository gets just siteId and productId.
     */
    fun deleteProduct(siteId: String, productId: String, name: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.deleteProduct(siteId, productId)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Product '$name' deleted" }, { e -> "Delete failed: ${e.message}" }),
                )
            }
            refresh(siteId)
        }
    }

    /**
     * duration is passed to the repository unchanged; this method checks none of its values.
     */
    fun addService(siteId: String, name: String, price: Double, duration: Int, desc: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.createService(siteId, name, price, duration, desc)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Service '$name' created" }, { e -> "Create failed: ${e.message}" }),
                )
            }
            refresh(siteId)
        }
    }

    fun updateService(
        siteId: String,
        serviceId: String,
        name: String,
        price: Double,
        duration: Int,
        desc: String,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateService(siteId, serviceId, name, price, duration, desc)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Service '$name' updated" }, { e -> "Update failed: ${e.message}" }),
                )
            }
            // A failed update still refreshes, so the lists show the server's current data.
            refresh(siteId)
        }
    }

    fun deleteService(siteId: String, serviceId: String, name: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.deleteService(siteId, serviceId)
            _state.update {
                it.copy(
                    isLoading = false,
                    message = res.fold({ _ -> "Service '$name' deleted" }, { e -> "Delete failed: ${e.message}" }),
                )
            }
            // Every mutation ends this way, whether its call succeeded or failed.
            refresh(siteId)
        }
    }

}
