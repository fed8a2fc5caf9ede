/*
 * Small parts of the admin control screen: its colours, the notice banner and the lead dialog's
 * labels.
 */
package com.velvazo.businesscontrol.ui.approvals

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Fixed ARGB constants. They are not routed through the theme, so they look the same in light and
 * dark mode.
 */
internal val AccentBlue = Color(0xFF60A5FA)
internal val AccentYellow = Color(0xFFFACC15)
internal val AccentAmber = Color(0xFFF59E0B)
internal val TintedCardColor = Color(0xFFEEF2FF)

/** An error (red) or notice (green) line in a card. */
@Composable
internal fun BannerCard(text: String, isError: Boolean) {
    // Error banners use a pale red card with dark red text; notices use a pale green card with
    // dark green text.
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (isError) Color(0xFFFEE2E2) else Color(0xFFDCFCE7)),
    ) {
        Text(text, Modifier.padding(12.dp), color = if (isError) Color(0xFF991B1B) else Color(0xFF166534))
    }
}

@Composable internal fun ChipLabel(text: String) = Text(text)
@Composable internal fun NameLabel() = Text("Name")
@Composable internal fun PhoneLabel() = Text("Phone")
@Composable internal fun EmailLabel() = Text("Email")
@Composable internal fun CompanyLabel() = Text("Company")
/**
 * A blank existingId means a new lead, labelled "Message"; an existing lead gets "Add a note".
 */
@Composable internal fun NoteLabel(existingId: String) = Text(if (existingId.isBlank()) "Message" else "Add a note")
/**
 * The same blank-id rule chooses "Add Lead" or "Save Lead".
 */
@Composable internal fun SaveLeadLabel(existingId: String) = Text(if (existingId.isBlank()) "Add Lead" else "Save Lead")
@Composable internal fun CancelLabel() = Text("Cancel")
