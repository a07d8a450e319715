/*
 * Prepares cached preferences and roots file storage in the app cache directory; call this before
 * any storage helper.
 */
package com.telmevia.sdk.ecg

import android.content.Context
import com.telmevia.sdk.ecg.prefs.CachedPreferences
import com.telmevia.sdk.ecg.prefs.FileStorage

object SDKInit {
    fun init(context: Context) {
        CachedPreferences.init(context)
        FileStorage.initRoot(context.cacheDir);
    }
}
