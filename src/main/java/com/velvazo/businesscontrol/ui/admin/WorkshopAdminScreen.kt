/*
 * A workshop's overview counts, then its job cards (0), technicians (1) and quotations (2).
 * Deletions go through one confirmation dialog.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import com.velvazo.businesscontrol.ui.common.KpiTile
import com.velvazo.businesscontrol.ui.theme.brandAmber
import com.velvazo.businesscontrol.ui.theme.brandPurple
import kotlinx.serialization.json.JsonObject

@Composable
fun WorkshopAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: WorkshopAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<WorkshopDeleteTarget?>(null) }
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Workshop", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("Job Cards", "Technicians", "Quotations"),
        tab = tab.intValue, onTab = { tab.intValue = it },
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                KpiTile("Active Job Cards", s.activeCount, brandPurple, Icons.Default.Build, Modifier.weight(1f))
                KpiTile("In Progress", s.inProgressCount, brandAmber, Icons.Default.Engineering, Modifier.weight(1f))
            }
        }
        item {
            Column {
                when (tab.intValue) {
                    0 -> JobCardsSectionContent(state, vm, siteId, editing, showDialog, deleteTarget)(this)
                    1 -> with(WorkshopAdminTechniciansContent(state, editing, showDialog, deleteTarget)) { Content() }
                    else -> QuotationListContent(state, editing, showDialog, deleteTarget)(this)
                }
            }
        }
    }
    deleteTarget.value?.let { t ->
        ConfirmDeleteDialog(
            title = "Delete ${t.label}?",
            message = "Remove \"${t.label}\" from the workshop?",
            onConfirm = {
                when (t.kind) {
                    WorkshopDeleteKind.JOB_CARD -> vm.deleteJobCard(siteId, t.id, t.label)
                    WorkshopDeleteKind.TECHNICIAN -> vm.deleteTechnician(siteId, t.id, t.label)
                    WorkshopDeleteKind.QUOTATION -> vm.deleteQuotation(siteId, t.id, t.label)
                }
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}
