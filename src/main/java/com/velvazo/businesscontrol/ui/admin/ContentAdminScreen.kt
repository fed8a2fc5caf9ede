/*
 * A site's FAQ (tab 0) and categories (tab 1), with deletion behind a confirmation.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.velvazo.businesscontrol.ui.common.ConfirmDeleteDialog
import kotlinx.serialization.json.JsonObject

@Composable
fun ContentAdminScreen(siteId: String, initialTab: Int = 0, onOpenWeb: () -> Unit, vm: ContentAdminViewModel = hiltViewModel()) {
    val state = vm.state.collectAsState()
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // first: true for a FAQ, false for a category; then id and label.
    val deleting = remember { mutableStateOf<Triple<Boolean, String, String>?>(null) }
    LaunchedEffect(siteId) { vm.refresh(siteId) }
    val s = state.value
    AdminScreenFrame(
        "Content", s.isLoading, s.error, s.message, { vm.refresh(siteId) }, onOpenWeb,
        tabs = listOf("FAQ (${s.faqs.size})", "Categories (${s.categories.size})"),
        tab = tab.intValue, onTab = { tab.intValue = it },
    ) {
        item {
            Column {
                if (tab.intValue == 0) ContentAdminFaqContent(state, editing, showDialog, deleting)(this)
                else CategoryListContent(state, editing, showDialog, deleting)(this)
            }
        }
    }
    deleting.value?.let { (isFaq, id, label) ->
        ConfirmDeleteDialog(
            title = if (isFaq) "Delete FAQ?" else "Delete Category?",
            message = "Remove \"$label\"?",
            onConfirm = { if (isFaq) vm.removeFaq(siteId, id) else vm.removeCategory(siteId, id); deleting.value = null },
            onDismiss = { deleting.value = null },
        )
    }
}
