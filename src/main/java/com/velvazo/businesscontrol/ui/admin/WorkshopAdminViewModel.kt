/*
 * Holds the workshop admin screen's state and turns user actions into repository calls. Each
 * action method launches a coroutine in viewModelScope, makes one repository call, stores a
 * success or failure text in message, then calls refresh for the same site so the lists and
 * counters reload. refresh sends four repository requests at once, waits for all of them, and
 * extracts lists and counters with the arr, obj and str helpers. All UI data lives in one state
 * flow that is replaced through copy, so observers always receive a whole snapshot.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WorkshopAdminViewModel @Inject constructor(
    private val repo: BusinessRepository
) : ViewModel() {

    /**
     * Only this class writes the state; screens observe the read-only view below.
     */
    private val _state = MutableStateFlow(WorkshopUiState())
    val state: StateFlow<WorkshopUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // The four requests start before any await, so the total wait is set by the slowest
            // request, not the sum of all four.
            val ov = async { repo.getWorkshopOverview(siteId) }
            val jc = async { repo.listWorkshopJobCards(siteId) }
            val tc = async { repo.listWorkshopTechnicians(siteId) }
            val qt = async { repo.listWorkshopQuotations(siteId) }
            val respOv = ov.await(); val respJc = jc.await(); val respTc = tc.await(); val respQt = qt.await()
            // A failed job card request gives an empty list rather than keeping the previous
            // cards.
            val cards = respJc.getOrNull()?.let { arr(it, "jobCards", "data") } ?: emptyList()
            // Uses the nested data object when there is one, otherwise the whole overview
            // response.
            val overview = respOv.getOrNull()?.let { obj(it, "data") } ?: respOv.getOrNull()
            // Blank overview counters fall back to counting the loaded job cards
            val active = overview?.let { str(it, "totalActive", str(it, "activeJobCards", "")) }
                ?.ifBlank { cards.count { c -> str(c, "status") !in listOf("delivered", "cancelled") }.toString() }
                ?: cards.size.toString()
            // Tries stages.in_progress first, then a top-level inProgress, then counts cards whose
            // status is in_progress; with no overview at all the value is "0", whereas active
            // falls back to the card count.
            val inProg = overview?.let { o ->
                (obj(o, "stages")?.let { s -> str(s, "in_progress", "") } ?: "")
                    .ifBlank { str(o, "inProgress", "") }
                    .ifBlank { cards.count { c -> str(c, "status") == "in_progress" }.toString() }
            } ?: "0"
            // A failed job card, technician or quotation request sets error, the first of them in
            // that order, and leaves its list empty; a failed overview falls back to the card
            // counts. Because message is not touched here, the text from the triggering action is
            // kept.
            _state.update { old ->
                old.copy(
                    isLoading = false,
                    activeCount = active,
                    inProgressCount = inProg,
                    jobCards = cards,
                    technicians = respTc.getOrNull()?.let { arr(it, "technicians", "data") } ?: emptyList(),
                    quotations = respQt.getOrNull()?.let { arr(it, "quotations", "data") } ?: emptyList(),
                    error = (respJc.exceptionOrNull() ?: respTc.exceptionOrNull() ?: respQt.exceptionOrNull())?.message
                )
            }
        }
    }

    fun createJobCard(
        siteId: String, customerName: String, customerPhone: String,
        make: String, model: String, regNumber: String, serviceType: String, priority: String, complaint: String
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, message = null) }
            // The repository takes complaint before priority, which is the reverse of this
            // method's parameter order.
            val res = repo.createWorkshopJobCard(siteId, customerName, customerPhone, make, model, regNumber, serviceType, complaint, priority)
            _state.update { it.copy(isLoading = false, message = res.fold({ "Job card created for $regNumber" }, { "Error: ${it.message}" })) }
            // refresh starts its own coroutine, so the reload runs after this result is recorded
            // and clears loading when it finishes.
            refresh(siteId)
        }
    }

    fun advanceStatus(siteId: String, jobCardId: String, current: String) {
        // Chooses the next stage from the current one: received goes to inspection, then
        // in_progress, then ready_for_delivery, then delivered. Both ready and ready_for_delivery
        // go to delivered, parts_pending returns to in_progress, and any other value, including an
        // empty string, goes to in_progress.
        val next = when (current) {
            "received" -> "inspection"; "ready_for_delivery" -> "delivered"; "in_progress" -> "ready_for_delivery"
            "ready" -> "delivered"; "parts_pending" -> "in_progress"; "inspection" -> "in_progress"
            else -> "in_progress"
        }
        viewModelScope.launch {
            val res = repo.updateWorkshopJobCardStatus(siteId, jobCardId, next)
            // On failure the exception's own message is shown, and that message can be null, which
            // clears any earlier text.
            _state.update { it.copy(message = res.fold({ "Job card moved to $next" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun deleteJobCard(siteId: String, jobCardId: String, label: String) {
        viewModelScope.launch {
            val res = repo.deleteWorkshopJobCard(siteId, jobCardId)
            // Success reports this as cancelling the card, although the repository call used is
            // the delete call.
            _state.update { it.copy(message = res.fold({ "Cancelled $label" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun addTechnician(siteId: String, name: String, role: String, phone: String, specialty: String, bay: String) {
        viewModelScope.launch {
            // The repository takes phone and specialty before role, unlike this method's parameter
            // order, so a signature change must keep this mapping.
            val res = repo.createWorkshopTechnician(siteId, name, phone, specialty, role, bay)
            _state.update { it.copy(message = res.fold({ "Technician '$name' added" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun createQuotation(
        siteId: String,
        customerName: String,
        customerPhone: String,
        make: String,
        model: String,
        regNumber: String,
        notes: String
    ) {
        viewModelScope.launch {
            val res = repo.createWorkshopQuotation(
                siteId,
                customerName,
                customerPhone,
                make,
                model,
                regNumber,
                notes
            )
            _state.update { it.copy(message = res.fold({ "Quotation created" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun updateJobCard(
        siteId: String,
        jobCardId: String,
        customerName: String,
        customerPhone: String,
        make: String,
        model: String,
        regNumber: String,
        serviceType: String,
        priority: String,
        notes: String
    ) {
        viewModelScope.launch {
            // Like createJobCard, this sets loading while the request runs; the other actions
            // leave loading alone until refresh sets it.
            _state.update { it.copy(isLoading = true, message = null) }
            val res = repo.updateWorkshopJobCard(
                siteId, jobCardId, customerName, customerPhone, make, model,
                regNumber, serviceType, priority, notes
            )
            _state.update {
                it.copy(isLoading = false, message = res.fold({ "Job card $regNumber updated" }, { "Update failed: ${it.message}" }))
            }
            refresh(siteId)
        }
    }

    fun updateTechnician(
        siteId: String,
        techId: String,
        name: String,
        role: String,
        phone: String,
        specialty: String,
        bay: String,
        active: Boolean
    ) {
        viewModelScope.launch {
            // Passes the arguments in the same order as this method's parameters, unlike
            // addTechnician.
            val res = repo.updateWorkshopTechnician(siteId, techId, name, role, phone, specialty, bay, active)
            _state.update { it.copy(message = res.fold({ "Updated '$name'" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun deleteTechnician(siteId: String, techId: String, name: String) {
        viewModelScope.launch {
            val res = repo.deleteWorkshopTechnician(siteId, techId)
            _state.update { it.copy(message = res.fold({ "Removed '$name'" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun updateQuotation(
        siteId: String,
        quotationId: String,
        customerName: String,
        customerPhone: String,
        make: String,
        model: String,
        regNumber: String,
        status: String,
        notes: String
    ) {
        viewModelScope.launch {
            // The status is sent unchanged; no transition rule is applied here, unlike
            // advanceStatus.
            val res = repo.updateWorkshopQuotation(siteId, quotationId, customerName, customerPhone, make, model, regNumber, status, notes)
            _state.update { it.copy(message = res.fold({ "Quotation updated" }, { it.message })) }
            refresh(siteId)
        }
    }

    fun deleteQuotation(siteId: String, quotationId: String, num: String) {
        viewModelScope.launch {
            val res = repo.deleteWorkshopQuotation(siteId, quotationId)
            // num is used only in the message text; the record is deleted by quotationId.
            _state.update { it.copy(message = res.fold({ "Deleted quotation #$num" }, { it.message })) }
            refresh(siteId)
        }
    }
}
