/*
 * Holds the admin screen's state for one site and turns user actions into repository or MCP tool
 * calls. Each action launches a coroutine in viewModelScope, makes one call and folds the Result
 * into a message or output string in the single state flow. Failures therefore become text in the
 * state instead of thrown exceptions. Most actions then call refresh, which reloads approvals,
 * workflows, leads and inbox together. analyzeLead and draftReply only write output and do not
 * refresh.
 */
package com.velvazo.businesscontrol.ui.approvals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvazo.businesscontrol.data.repo.BusinessRepository
import com.velvazo.businesscontrol.ui.common.arr
import com.velvazo.businesscontrol.ui.common.str
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@HiltViewModel
class BusinessAdminControlViewModel @Inject constructor(
  private val repo: BusinessRepository,
) : ViewModel() {
  /**
   * The single source of screen state; every method changes it through update, and the UI reads
   * only the read-only view below.
   */
  private val _state = MutableStateFlow(AdminControlState())
  val state: StateFlow<AdminControlState> = _state.asStateFlow()

  fun refresh(siteId: String) {
    viewModelScope.launch {
      // Clears the old error but leaves message alone, so the text set by an action that calls
      // refresh stays visible after the reload.
      _state.update { it.copy(isLoading = true, error = null) }
      // Each source is loaded in parallel and returns its own Result, so one failed source
      // leaves the others' data intact.
      val appRes = async { repo.listApprovals(siteId, "pending") }
      val wfRes = async { repo.callMcpTool("list_workflows") }
      val leadsRestRes = async { repo.listLeadsRest(siteId) }
      val leadsMcpRes = async { repo.callMcpTool("list_leads", buildJsonObject { put("limit", 15) }) }
      val inboxRes = async { repo.callMcpTool("list_inbox", buildJsonObject { put("state", "open") }) }
      val app = appRes.await(); val wf = wfRes.await(); val ldRest = leadsRestRes.await(); val ldMcp = leadsMcpRes.await(); val ib = inboxRes.await()
      // REST leads win; if the REST call fails or its list is empty, the MCP list_leads result
      // (limit 15) is used instead. For example, REST returning an empty list and MCP returning 3
      // leads shows those 3.
      val leads = ldRest.getOrNull()?.let { it.arr("leads", "data") }?.takeIf { it.isNotEmpty() }
        ?: ldMcp.getOrNull()?.let { it.arr("leads", "data") } ?: emptyList()
      _state.update {
        it.copy(
          isLoading = false,
          error = app.exceptionOrNull()?.message,
          approvals = app.getOrNull()?.arr("data") ?: emptyList(),
          workflows = wf.getOrNull()?.arr("workflows") ?: emptyList(),
          leads = leads,
          inbox = ib.getOrNull()?.arr("items", "data") ?: emptyList(),
        )
      }
    }
  }

  /** Approves or rejects a pending suggestion. */
  fun decide(siteId: String, approvalId: String, approve: Boolean) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      val r = repo.decideApproval(siteId, approvalId, approve)
      _state.update {
        it.copy(
          isLoading = false,
          message = r.fold({ if (approve) "Suggestion approved & applied" else "Suggestion rejected" }, { "Approval error: ${it.message}" })
        )
      }
      // Starts a separate reload coroutine, which turns loading back on until all five sources
      // return.
      refresh(siteId)
    }
  }

  fun runWorkflow(siteId: String, key: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      val r = repo.callMcpTool("run_workflow", buildJsonObject { put("workflowKey", key) })
      _state.update {
        it.copy(isLoading = false, message = r.fold({ t -> "Workflow started (${t.str("runId")})" }, { e -> "Failed: ${e.message}" }))
      }
      refresh(siteId)
    }
  }

  fun addLead(siteId: String, name: String, phone: String, email: String, msg: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      val r = repo.createLeadRest(siteId, name, phone, email, msg)
      _state.update {
        it.copy(isLoading = false, message = r.fold({ "Lead '$name' added" }, { e -> "Error: ${e.message}" }))
      }
      refresh(siteId)
    }
  }

  fun editLead(siteId: String, leadId: String, name: String, phone: String, email: String, company: String, status: String, priority: String, note: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      // The repository takes status and priority before name, which is a different order from this
      // method's parameters, so the arguments must stay in this order.
      val r = repo.updateLeadRest(siteId, leadId, status, priority, name, phone, email, company, note)
      _state.update {
        it.copy(isLoading = false, message = r.fold({ "Lead '$name' updated" }, { e -> "Update failed: ${e.message}" }))
      }
      refresh(siteId)
    }
  }

  fun deleteLead(siteId: String, leadId: String, name: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      val r = repo.deleteLeadRest(siteId, leadId)
      _state.update {
        it.copy(isLoading = false, message = r.fold({ "Lead '$name' deleted" }, { e -> "Delete failed: ${e.message}" }))
      }
      refresh(siteId)
    }
  }

  /** Has the backend turn the site's Dropbox contact files into leads, skipping duplicates. */
  fun importFromDocx(siteId: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, message = null) }
      val r = repo.importLeadsFromDropbox(siteId)
      _state.update {
        it.copy(isLoading = false, message = r.fold({ t -> "Dropbox sync: ${t.str("imported", "0")} imported, ${t.str("skipped", "0")} skipped" }, { e -> "Sync failed: ${e.message}" }))
      }
      refresh(siteId)
    }
  }

  fun advanceLeadStatus(siteId: String, leadId: String, current: String) {
    // Steps new to contacted to qualified to proposal to won; any other value, including won
    // itself, maps to contacted. For example, current "won" gives "contacted".
    val next = when (current) { "new" -> "contacted"; "contacted" -> "qualified"; "qualified" -> "proposal"; "proposal" -> "won"; else -> "contacted" }
    viewModelScope.launch {
      // Passes an empty string where editLead passes priority.
      val r = repo.updateLeadRest(siteId, leadId, next, "")
      // Unlike the other actions, this one never sets loading, and on failure message becomes the
      // exception's message, which may be null.
      _state.update { it.copy(message = r.fold({ "Lead moved to $next" }, { it.message })) }
      refresh(siteId)
    }
  }

  fun analyzeLead(siteId: String, leadId: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, draftedReply = null) }
      val r = repo.analyzeLeadRest(siteId, leadId)
      _state.update {
        // Shows at most the first 800 characters of the result's JSON text.
        it.copy(isLoading = false, draftedReply = r.fold({ t -> t.toString().take(800) }, { e -> "AI Analyze error: ${e.message}" }))
      }
    }
  }

  fun draftReply(type: String, id: String) {
    viewModelScope.launch {
      _state.update { it.copy(isLoading = true, draftedReply = null) }
      // The channel is always whatsapp, and siteId is not sent to this tool.
      val r = repo.callMcpTool("draft_reply", buildJsonObject {
        put("type", type); put("id", id); put("channel", "whatsapp")
      })
      _state.update {
        // Reads draft, passing the reply lookup as its second argument, and that lookup in turn
        // gets the whole result text as its own second argument.
        it.copy(isLoading = false, draftedReply = r.fold({ t -> t.str("draft", t.str("reply", t.toString())) }, { e -> "Draft failed: ${e.message}" }))
      }
    }
  }
}
