/*
 * Opens the bundled audio test clip as a file descriptor, using the app-wide context from
 * ContextUtils.
 */
package com.oplus.postmanservice.android.api

import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import com.oplus.postmanservice.common.utils.ContextUtils
import kotlin.jvm.JvmStatic

object ResourceUtil {

    @JvmStatic
    fun getAudioTestAsset(): AssetFileDescriptor? {
        val resources: Resources =
            ContextUtils.getContext().getResources() ?: return null
        return resources.openRawResourceFd(R.raw.audio_test)
    }
}
