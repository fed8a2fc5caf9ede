/*
 * Holds the state of the operations admin screen for one site and runs its task, staff, review and
 * coupon actions through the business repository. refresh fetches five lists in parallel and
 * writes them into the one state flow in a single update. Each public mutation goes through
 * action, which may raise the loading flag, runs the repository call, posts a message from the
 * Result, and then calls refresh so the lists are reloaded.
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
class OperationsAdminViewModel @Inject constructor(
    private val repo: BusinessRepository
) : ViewModel() {

    /**
     * Every change goes through MutableStateFlow.update, whose copy is applied atomically, so
     * overlapping coroutines do not lose each other's fields.
     */
    private val _state = MutableStateFlow(OperationsUiState())
    val state: StateFlow<OperationsUiState> = _state.asStateFlow()

    fun refresh(siteId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // The five calls run at the same time, and all five are awaited before one state
            // update, so the lists change together. A failed Result becomes null through
            // getOrNull, so that list ends up empty, and the first failure fills error.
            val tDef = async { repo.listTasks(siteId) }
            val sDef = async { repo.listStaff(siteId) }
            val rDef = async { repo.listReviews(siteId) }
            val cDef = async { repo.listCoupons(siteId) }
            val nDef = async { repo.getNotificationsFeed(siteId) }
            val t = tDef.await(); val s = sDef.await(); val r = rDef.await(); val c = cDef.await(); val n = nDef.await()
            // Each list is read with arr from several candidate keys. orEmpty turns a missing list
            // into an empty one.
            _state.update { cur ->
                cur.copy(
                    isLoading = false,
                    error = (t.exceptionOrNull() ?: s.exceptionOrNull() ?: r.exceptionOrNull() ?: c.exceptionOrNull() ?: n.exceptionOrNull())?.message,
                    tasks = t.getOrNull()?.arr("tasks", "data").orEmpty(),
                    staff = s.getOrNull()?.arr("staff", "members", "data").orEmpty(),
                    reviews = r.getOrNull()?.arr("reviews", "data").orEmpty(),
                    coupons = c.getOrNull()?.arr("coupons", "data").orEmpty(),
                    notifications = n.getOrNull()?.arr("notifications", "feed", "alerts", "data").orEmpty()
                )
            }
        }
    }

    // tasks
    fun addTask(siteId: String, title: String, priority: String, description: String) = action(siteId) {
        // fold turns the Result into either a success message or the exception's message. The
        // exception's message may be null, which clears the message.
        repo.createTask(siteId, title, priority, description).fold(
            onSuccess = { ok("Task added") }, onFailure = { err(it.message) }
        )
    }
    fun updateTask(siteId: String, taskId: String, title: String, priority: String, status: String, description: String) = action(siteId) {
        repo.updateTask(siteId, taskId, title, priority, status, description).fold(
            onSuccess = { ok("Task '$title' updated") }, onFailure = { err(it.message) }
        )
    }
    /**
     * showLoading is false here, so the list does not flash a loading state on a quick toggle.
     */
    fun cycleTaskStatus(siteId: String, taskId: String, current: String) = action(siteId, showLoading = false) {
        // todo -> in_progress -> done -> todo; anything unknown falls back to todo
        val next = when (current) {
            "todo" -> "in_progress"
            "in_progress" -> "done"
            else -> "todo"
        }
        // The Result is ignored, so no message is posted. refresh still runs and shows the stored
        // status.
        repo.updateTaskStatus(siteId, taskId, next)
    }
    /**
     * note leaves loading untouched, which fits the showLoading = false path where loading was
     * never raised.
     */
    fun deleteTask(siteId: String, taskId: String, title: String) = action(siteId, showLoading = false) {
        repo.deleteTask(siteId, taskId).fold(
            onSuccess = { note("Deleted task '$title'") }, onFailure = { note(it.message) }
        )
    }

    // staff
    fun addStaff(siteId: String, name: String, role: String, bio: String, active: Boolean) = action(siteId) {
        repo.createStaff(siteId, name, role, bio = bio, active = active).fold(
            onSuccess = { ok("Staff member added") }, onFailure = { err(it.message) }
        )
    }
    fun updateStaff(siteId: String, staffId: String, name: String, role: String, bio: String, active: Boolean) = action(siteId) {
        repo.updateStaff(siteId, staffId, name, role, bio, active).fold(
            onSuccess = { ok("Updated '$name'") }, onFailure = { err(it.message) }
        )
    }
    fun deleteStaff(siteId: String, staffId: String, name: String) = action(siteId, showLoading = false) {
        repo.deleteStaff(siteId, staffId).fold(
            onSuccess = { note("Removed '$name'") }, onFailure = { note(it.message) }
        )
    }

    // reviews
    fun moderateReview(siteId: String, reviewId: String, status: String) = action(siteId, showLoading = false) {
        repo.moderateReview(siteId, reviewId, status).fold(
            onSuccess = { note("Review ${status}") }, onFailure = { note(it.message) }
        )
    }
    fun deleteReview(siteId: String, reviewId: String) = action(siteId, showLoading = false) {
        repo.deleteReview(siteId, reviewId).fold(
            onSuccess = { note("Review deleted") }, onFailure = { note(it.message) }
        )
    }

    // coupons
    fun addCoupon(siteId: String, code: String, type: String, value: Double, minOrder: Double, desc: String, active: Boolean) = action(siteId, showLoading = false) {
        repo.createCoupon(siteId, code, type, value, minOrder, desc, active).fold(
            onSuccess = { note("Coupon $code created") }, onFailure = { note(it.message) }
        )
    }
    fun updateCoupon(siteId: String, couponId: String, code: String, type: String, value: Double, minOrder: Double, desc: String, active: Boolean) = action(siteId, showLoading = false) {
        repo.updateCoupon(siteId, couponId, code, type, value, minOrder, desc, active).fold(
            onSuccess = { note("Coupon $code updated") }, onFailure = { note(it.message) }
        )
    }
    fun deleteCoupon(siteId: String, couponId: String, code: String) = action(siteId, showLoading = false) {
        repo.deleteCoupon(siteId, couponId).fold(
            onSuccess = { note("Deleted coupon $code") }, onFailure = { note(it.message) }
        )
    }

    /**
     * The message is cleared only when showLoading is true. refresh starts its own coroutine, so
     * this coroutine ends right after launching it. refresh copies the current state, so the
     * message set by block survives the reload.
     */
    private fun action(siteId: String, showLoading: Boolean = true, block: suspend () -> Unit) {
        viewModelScope.launch {
            if (showLoading) _state.update { it.copy(isLoading = true, message = null) }
            block()
            refresh(siteId)
        }
    }
    /**
     * ok and err write the same fields. err takes a nullable string, so a failure without a
     * message clears the message.
     */
    private fun ok(m: String) = _state.update { it.copy(isLoading = false, message = m) }
    private fun err(m: String?) = _state.update { it.copy(isLoading = false, message = m) }
    // sets only the message, leaving the loading flag as it is
    private fun note(m: String?) = _state.update { it.copy(message = m) }
}
