package com.velvazo.businesscontrol.data.prefs

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class AppSettings(
    val apiBaseUrl: String = DEFAULT_API_BASE_URL,
    val webAppBaseUrl: String = DEFAULT_WEB_BASE_URL,
    val authToken: String = "",
    val userEmail: String = "",
    val userName: String = "",
    val userJson: String = "",
    val activeSiteId: String = "",
    val businessMcpKey: String = "",
    val geminiApiKey: String = "",
    val themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    val mcpOnlyMode: Boolean = false
) {
    val normalizedApiBaseUrl: String
        get() = apiBaseUrl.trim().trimEnd('/').ifBlank { DEFAULT_API_BASE_URL }
    val normalizedWebBaseUrl: String
        get() = webAppBaseUrl.trim().trimEnd('/').ifBlank { DEFAULT_WEB_BASE_URL }
    val businessMcpUrl: String
        get() = "$normalizedApiBaseUrl"
    val hasSession: Boolean
        get() = authToken.isNotBlank() || mcpOnlyMode && businessMcpKey.isNotBlank()

    fun resolvedUserJson(): String {
        if (userJson.isNotBlank()) return userJson
        return buildJsonObject {
            val resolvedName = userName.ifBlank { userEmail.substringBefore("@").ifBlank { "Business Owner" } }
            put("name", resolvedName)
            if (userEmail.isNotBlank()) put("email", userEmail)
            put("role", "business-owner")
        }.toString()
    }

    companion object {
        const val DEFAULT_API_BASE_URL = "https://api.service.example"
        const val DEFAULT_WEB_BASE_URL = "https://service.example"
    }
}
