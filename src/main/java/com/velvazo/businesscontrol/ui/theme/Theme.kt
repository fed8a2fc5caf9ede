/*
 * The app's brand colours and its Material 3 theme. GetHubBusinessTheme follows the saved theme
 * mode (system, light or dark); the lower-case brand colours are the same hues, lightened in the
 * dark theme so text drawn in them stays readable.
 */
package com.velvazo.businesscontrol.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.velvazo.businesscontrol.data.prefs.AppThemeMode

/**
 * Base brand colours, used as they are in the light scheme.
 */
val BrandIndigo = Color(0xFF4F46E5)
val BrandEmerald = Color(0xFF059669)
val BrandRose = Color(0xFFE11D48)
val BrandAmber = Color(0xFFD97706)
val BrandTeal = Color(0xFF0D9488)
val BrandPurple = Color(0xFF7C3AED)
val BrandNavy = Color(0xFF1E293B)

/**
 * Defaults to false, so outside GetHubBusinessTheme the getters return the unchanged colours.
 */
private val LocalDarkTheme = staticCompositionLocalOf { false }

@Composable
@ReadOnlyComposable
private fun themed(color: Color): Color = if (LocalDarkTheme.current) lerp(color, Color.White, 0.35f) else color

/**
 * These getters read the composition local, so they work only during composition. Code outside
 * composition must use the capitalised constants.
 */
val brandIndigo: Color @Composable @ReadOnlyComposable get() = themed(BrandIndigo)
val brandEmerald: Color @Composable @ReadOnlyComposable get() = themed(BrandEmerald)
val brandRose: Color @Composable @ReadOnlyComposable get() = themed(BrandRose)
val brandAmber: Color @Composable @ReadOnlyComposable get() = themed(BrandAmber)
val brandTeal: Color @Composable @ReadOnlyComposable get() = themed(BrandTeal)
val brandPurple: Color @Composable @ReadOnlyComposable get() = themed(BrandPurple)
val brandNavy: Color @Composable @ReadOnlyComposable get() = themed(BrandNavy)

/** One accent colour per section of the app. */
object SectionAccents {
    // Uses the raw constant, so this accent does not lighten in dark mode.
    val aiChat = BrandPurple
}

@Composable
fun GetHubBusinessTheme(themeMode: AppThemeMode, content: @Composable () -> Unit) {
    // SYSTEM follows the device's dark setting each time this composes.
    val dark = when (themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    val colors = if (dark) {
        // The dark scheme uses its own lighter hex values rather than themed(). Slots not named
        // here keep the Material 3 defaults.
        darkColorScheme(primary = Color(0xFF818CF8), secondary = Color(0xFF2DD4BF), tertiary = Color(0xFFFBBF24))
    } else {
        lightColorScheme(primary = BrandIndigo, secondary = BrandTeal, tertiary = BrandAmber)
    }
    // Publishes the same dark flag that chose the scheme, so the brand getters match it.
    CompositionLocalProvider(LocalDarkTheme provides dark) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
