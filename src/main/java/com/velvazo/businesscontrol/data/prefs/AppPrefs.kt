package com.velvazo.businesscontrol.data.prefs

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AppPrefs @Inject constructor(
    private val prefs: SharedPreferences
) {
    private val _settings = MutableStateFlow(load())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    private fun load(): AppSettings = AppSettings(
        apiBaseUrl = prefs.getString(KEY_API_URL, AppSettings.DEFAULT_API_BASE_URL) ?: AppSettings.DEFAULT_API_BASE_URL,
        webAppBaseUrl = prefs.getString(KEY_WEB_URL, AppSettings.DEFAULT_WEB_BASE_URL) ?: AppSettings.DEFAULT_WEB_BASE_URL,
        authToken = prefs.getString(KEY_AUTH_TOKEN, "") ?: "",
        userEmail = prefs.getString(KEY_USER_EMAIL, "") ?: "",
        userName = prefs.getString(KEY_USER_NAME, "") ?: "",
        userJson = prefs.getString(KEY_USER_JSON, "") ?: "",
        activeSiteId = prefs.getString(KEY_ACTIVE_SITE_ID, "") ?: "",
        businessMcpKey = prefs.getString(KEY_BIZ_MCP_KEY, "") ?: "",
        geminiApiKey = prefs.getString(KEY_GEMINI_KEY, "") ?: "",
        themeMode = runCatching {
            AppThemeMode.valueOf(prefs.getString(KEY_THEME, AppThemeMode.SYSTEM.name) ?: AppThemeMode.SYSTEM.name)
        }.getOrDefault(AppThemeMode.SYSTEM),
        mcpOnlyMode = prefs.getBoolean(KEY_MCP_ONLY, false)
    )

    fun update(transform: (AppSettings) -> AppSettings) {
        val next = transform(_settings.value)
        prefs.edit()
            .putString(KEY_API_URL, next.apiBaseUrl.trim())
            .putString(KEY_WEB_URL, next.webAppBaseUrl.trim())
            .putString(KEY_AUTH_TOKEN, next.authToken.trim())
            .putString(KEY_USER_EMAIL, next.userEmail.trim())
            .putString(KEY_USER_NAME, next.userName.trim())
            .putString(KEY_USER_JSON, next.userJson)
            .putString(KEY_ACTIVE_SITE_ID, next.activeSiteId.trim())
            .putString(KEY_BIZ_MCP_KEY, next.businessMcpKey.trim())
            .putString(KEY_GEMINI_KEY, next.geminiApiKey.trim())
            .putString(KEY_THEME, next.themeMode.name)
            .putBoolean(KEY_MCP_ONLY, next.mcpOnlyMode)
            .apply()
        _settings.value = next
    }

    fun saveSession(
        authToken: String,
        userEmail: String = "",
        userName: String = "",
        userJson: String = "",
        activeSiteId: String = ""
    ) {
        update {
            it.copy(
                authToken = authToken,
                userEmail = userEmail.ifBlank { it.userEmail },
                userName = userName.ifBlank { it.userName },
                userJson = userJson.ifBlank { it.userJson },
                activeSiteId = activeSiteId.ifBlank { it.activeSiteId },
                mcpOnlyMode = false
            )
        }
    }

    fun clearSession() {
        update { it.copy(authToken = "", userJson = "", activeSiteId = "", mcpOnlyMode = false) }
    }

    fun saveWidgetKpis(title: String, subtitle: String, primary: String, secondary: String) {
        prefs.edit()
            .putString(KEY_WIDGET_TITLE, title)
            .putString(KEY_WIDGET_SUBTITLE, subtitle)
            .putString(KEY_WIDGET_PRIMARY, primary)
            .putString(KEY_WIDGET_SECONDARY, secondary)
            .apply()
    }

    fun loadWidgetKpis(): List<String> = listOf(
        prefs.getString(KEY_WIDGET_TITLE, "Business Control") ?: "Business Control",
        prefs.getString(KEY_WIDGET_SUBTITLE, "Tap Refresh or open app") ?: "Tap Refresh or open app",
        prefs.getString(KEY_WIDGET_PRIMARY, "Today Sales: --") ?: "Today Sales: --",
        prefs.getString(KEY_WIDGET_SECONDARY, "Approvals: --") ?: "Approvals: --"
    )

    companion object {
        private const val KEY_API_URL = "api_base_url"
        private const val KEY_WEB_URL = "web_base_url"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_JSON = "user_json"
        private const val KEY_ACTIVE_SITE_ID = "active_site_id"
        private const val KEY_BIZ_MCP_KEY = "business_mcp_key"
        private const val KEY_GEMINI_KEY = "gemini_api_key"
        private const val KEY_THEME = "theme_mode"
        private const val KEY_MCP_ONLY = "mcp_only_mode"
        private const val KEY_WIDGET_TITLE = "widget_title"
        private const val KEY_WIDGET_SUBTITLE = "widget_subtitle"
        private const val KEY_WIDGET_PRIMARY = "widget_primary"
        private const val KEY_WIDGET_SECONDARY = "widget_secondary"
    }
}
