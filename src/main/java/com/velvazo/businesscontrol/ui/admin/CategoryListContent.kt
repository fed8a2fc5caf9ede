/*
 * Renders the admin list of categories held in a shared UI state, one row per JSON category
 * showing its label, type and optional description. The list itself is never changed here: the
 * edit and delete buttons only write into state holders passed in by the caller, which reacts to
 * them with a dialog or a delete step. invoke takes a ColumnScope, so it is called from inside a
 * Column's content.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandIndigo
import kotlinx.serialization.json.JsonObject

internal class CategoryListContent(
    private val state: State<ContentAdminUiState>,
    private val editingCategory: MutableState<JsonObject?>,
    private val showDialog: MutableState<Boolean>,
    private val deletingTarget: MutableState<Triple<Boolean, String, String>?>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reading state.value during composition makes the rows recompose when the category list
        // changes; with an empty list only the message below is drawn and the loop adds nothing.
        val categories = state.value.categories
        if (categories.isEmpty()) {
            Text("No categories yet.", style = MaterialTheme.typography.bodySmall)
        }
        categories.forEachIndexed { idx, c ->
            val id = c.str("_id", c.str("id"))
            val name = c.str("name", "Category")
            val icon = c.str("icon", "")
            val type = c.str("type", "product")
            val desc = c.str("description", "")
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column the width left over in the Row, which keeps the
                // action buttons pinned to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // With icon "🛒" and name "Food" this shows "🛒 Food"; a blank icon shows just
                    // "Food".
                    Text(
                        if (icon.isNotBlank()) "$icon $name" else name,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        type,
                        color = brandIndigo,
                        style = MaterialTheme.typography.labelSmall
                    )
                    if (desc.isNotBlank()) {
                        Text(
                            desc,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Edit and delete actions only for categories that have an id
                if (id.isNotBlank()) {
                    // Keyed on c, the same click lambda is kept across recompositions until this
                    // row's category object changes.
                    val onEdit = remember(c) {
                        {
                            // The category is stored before the dialog flag is set, so whatever
                            // shows the dialog already finds the category to edit.
                            editingCategory.value = c
                            showDialog.value = true
                        }
                    }
                    androidx.compose.material3.IconButton(
                        onClick = onEdit
                    ) {
                        Icon(Icons.Outlined.Edit, "Edit")
                    }
                    // The first element of the Triple is false here, and its meaning is left to
                    // whatever reads deletingTarget.
                    val onDeleteClick = remember(id, name) {
                        { deletingTarget.value = Triple(false, id, name) }
                    }
                    androidx.compose.material3.IconButton(
                        onClick = onDeleteClick
                    ) {
                        Icon(Icons.Outlined.Delete, "Delete")
                    }
                }
            }
            // Dividers go only between rows: with 3 categories they follow idx 0 and 1 but not idx
            // 2.
            if (idx < categories.size - 1) HorizontalDivider()
        }
    }
}
