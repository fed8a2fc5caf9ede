/*
 * Keeps one file-private LRU cache of up to 24 logo bitmaps, keyed by string.
 */
package com.velvazo.businesscontrol.ui.common

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap

internal object LogoBitmapCache {
    val cache = LruCache<String, ImageBitmap>(24)
}
