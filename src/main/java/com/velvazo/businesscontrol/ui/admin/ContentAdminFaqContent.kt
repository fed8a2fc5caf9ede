/*
 * Renders the FAQ list held in the shared UI state as rows, each showing a bold question, an
 * optional answer, and edit and delete buttons. The class performs no edits or deletes itself: its
 * buttons only write into the three MutableState holders passed in, and it reads the FAQ list
 * afresh from state on each composition.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.str

import kotlin.Triple
import kotlinx.serialization.json.JsonObject

/**
 * FAQs tab body.
 */
class ContentAdminFaqContent(
    private val state: State<ContentAdminUiState>,
    private val editingFaq: MutableState<JsonObject?>,
    private val showDialog: MutableState<Boolean>,
    private val deletingTarget: MutableState<Triple<Boolean, String, String>?>
) {
/**
 * Takes the caller's ColumnScope and runs the body inside it with `with`, so the rows are laid out
 * in the caller's Column.
 */
@Composable
operator fun invoke(scope: ColumnScope) {
    with(scope) {
    // An empty list shows only this hint, and the loop below then draws nothing.
    if (state.value.faqs.isEmpty()) {
        Text(
            "No FAQs yet.",
            style = MaterialTheme.typography.bodySmall
        )
    }
    state.value.faqs.forEachIndexed { idx, f ->
        val id = f.str("_id", f.str("id"))
        val q = f.str("question", "Question")
        val a = f.str("answer", "")
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text all the width left over, keeping the buttons at the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(q, fontWeight = FontWeight.SemiBold)
                if (a.isNotBlank()) {
                    Text(a, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Rows whose id is blank get no buttons, since the delete target needs an id.
            if (id.isNotBlank()) {
                Row {
                    // The FAQ to edit is stored before the dialog flag is raised.
                    IconButton(onClick = { editingFaq.value = f; showDialog.value = true }) {
                        Icon(Icons.Default.Edit, contentDescription = "Edit")
                    }
                    IconButton(onClick = {
                        deletingTarget.value = Triple(true, id, q)
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
        // Dividers go only between rows: with three FAQs they follow indexes 0 and 1.
        if (idx < state.value.faqs.size - 1) HorizontalDivider()
    }
    }
}
}
