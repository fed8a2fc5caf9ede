package com.velvazo.businesscontrol.data.prefs

enum class AppThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
