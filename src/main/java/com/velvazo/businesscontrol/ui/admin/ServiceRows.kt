/*
 * Renders a list of service JSON objects as rows inside the caller's Column, showing name, price
 * and duration for each. The edit and delete buttons do not act on the service themselves; they
 * write into state holders owned by the caller, which opens the matching dialog.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.businesscontrol.ui.theme.brandEmerald

import kotlinx.serialization.json.JsonObject

@Composable
internal fun ColumnScope.ServiceRows(
    filtered: List<JsonObject>,
    editingService: androidx.compose.runtime.MutableState<JsonObject?>,
    showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
    deletingTarget: androidx.compose.runtime.MutableState<Triple<Boolean,String,String>?>,
) {
    // An empty list shows a single message instead of rows, so no dividers are drawn.
    if (filtered.isEmpty()) { Text("No services found.", style = MaterialTheme.typography.bodySmall) }
    else filtered.forEachIndexed { idx, s ->
        val id   = str(s,"_id", str(s,"id")); val name = str(s,"name","Service")
        // Duration tries "duration", then "durationMinutes", then "30", through nested fallbacks.
        val price = str(s,"price","0"); val dur = str(s,"duration", str(s,"durationMinutes","30"))
        Row(Modifier.fillMaxWidth().padding(vertical=8.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // With price "250" and duration "45", the second line reads as the currency sign
            // followed by "250 • 45m".
            Column(Modifier.weight(1f)) { Text(name, fontWeight=FontWeight.SemiBold); Text("\u20b9$price • ${dur}m", color=brandEmerald, style=MaterialTheme.typography.bodySmall) }
            // Buttons appear only when an id exists, since the delete target carries it. Edit
            // reuses the add dialog by setting editingService first.
            if (id.isNotBlank()) Row { IconButton({editingService.value=s;showAddDialog.value=true}){Icon(Icons.Default.Edit,null)}; IconButton({deletingTarget.value=Triple(false,id,name)}){Icon(Icons.Default.Delete,null)} }
        }
        // Dividers go only between rows: with three services, rows 0 and 1 get one and the last
        // row gets none.
        if (idx < filtered.size - 1) HorizontalDivider()
    }
}
