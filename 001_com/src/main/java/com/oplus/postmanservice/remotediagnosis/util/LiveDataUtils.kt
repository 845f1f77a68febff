package com.oplus.postmanservice.remotediagnosis.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * Hands values to LiveData from any thread, in order and each one (postValue would keep only the
 * last of several posted before the main thread runs).
 */
object LiveDataUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> setValue(liveData: MutableLiveData<T>, value: T) {
        mainHandler.post { liveData.value = value }
    }

    /** Drops the values not yet handed over. */
    fun clearValue() {
        mainHandler.removeCallbacksAndMessages(null)
    }
}
