/*
 * Fetches a logo over a URL connection and decodes it into a Compose bitmap.
 */
package com.velvazo.businesscontrol.ui.common

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL

// Downloads and decodes the logo; any failure yields null.
private suspend fun loadLogoBitmap(logoUrl: String): ImageBitmap? = runCatching {
    val conn = URL(logoUrl).openConnection()
    // Connecting and reading are each limited to five seconds.
    conn.connectTimeout = 5000
    conn.readTimeout = 5000
    conn.getInputStream().use { stream ->
        BitmapFactory.decodeStream(stream)?.asImageBitmap()
    }
}.getOrNull()
