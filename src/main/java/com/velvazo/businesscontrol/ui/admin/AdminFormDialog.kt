/*
 * The add/edit dialog the admin screens' forms share, in the style of the catalog's dialog: a
 * blank row id means add, otherwise edit. Confirm runs the form's call and closes the dialog;
 * Cancel only closes it. Each field's value is remembered per edited row, so opening another row
 * fills the form afresh.
 */
package com.velvazo.businesscontrol.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velvazo.businesscontrol.ui.common.str
import kotlinx.serialization.json.JsonObject

/** The row's id, "_id" first and then "id"; blank in add mode. */
internal fun JsonObject?.rowId(): String = this?.let { it.str("_id", it.str("id")) }.orEmpty()

/** A field's value, read from the edited row by [read], or [default] in add mode. */
@Composable
internal fun <T> formValue(editing: JsonObject?, default: T, read: (JsonObject) -> T): MutableState<T> =
    remember(editing) { mutableStateOf(editing?.let(read) ?: default) }

@Composable
internal fun AdminFormDialog(
    kind: String,
    editId: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    fields: @Composable ColumnScope.() -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = { onConfirm(); onDismiss() }) { Text(if (editId.isBlank()) "Add" else "Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(if (editId.isBlank()) "Add $kind" else "Edit $kind") },
        text = { Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp), content = fields) },
    )
}

@Composable
internal fun FormField(label: String, value: MutableState<String>, number: Boolean = false) {
    OutlinedTextField(
        value.value, { value.value = it }, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text),
    )
}

/** One chip per option; a stored value outside them selects none but is still sent. */
@Composable
internal fun FormChips(label: String, options: List<String>, value: MutableState<String>) {
    Text(label, style = MaterialTheme.typography.labelMedium)
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o -> FilterChip(selected = value.value == o, onClick = { value.value = o }, label = { Text(o) }) }
    }
}

@Composable
internal fun FormSwitch(label: String, value: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Switch(checked = value.value, onCheckedChange = { value.value = it })
    }
}

/** Reads a Boolean field the way the rows do: only "false" is off. */
internal fun JsonObject.flag(key: String): Boolean = str(key, "true") != "false"
