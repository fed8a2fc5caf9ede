/*
 * Shows the Compose UI: it reads the settings from the injected preferences as Compose state,
 * picks the theme mode from them, and passes the same settings to the main content. A change in
 * settings therefore recomposes both the theme and the content.
 */
package com.velvazo.businesscontrol.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.ui.theme.GetHubBusinessTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt sets this field during super.onCreate, so it must not be read before that call.
     */
    @Inject lateinit var appPrefs: AppPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val settings by appPrefs.settings.collectAsState()
            var showSplash by remember { mutableStateOf(true) }
            GetHubBusinessTheme(themeMode = settings.themeMode) {
                MainContent(settings)
            }
        }
    }
}
