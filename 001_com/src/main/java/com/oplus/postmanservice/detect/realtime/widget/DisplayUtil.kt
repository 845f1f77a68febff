/*
 * Keeps a process-wide screen height in a LiveData that observers can watch, along with a plain
 * copy of the last value set. It also wraps ScreenUtil's large-screen and folded checks.
 * setCurrentHeight writes both copies together. getHeight falls back to 0 when the LiveData holds
 * null.
 */
package com.oplus.postmanservice.detect.realtime.widget

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.postmanservice.baseview.utils.ScreenUtil

object DisplayUtil {
    private var currentHeight: Int = 0
    private val heightData: MutableLiveData<Int> = MutableLiveData(0)
    var baseHeight: Int = 0
    var baseWidth: Int = 0
    var minWidth: Int = 0

    fun getHeightLiveData(): LiveData<Int> = heightData

    // 获取当前高度，未设置时返回0
    @JvmStatic
    fun getHeight(): Int {
        return getHeightLiveData().value ?: 0
    }

    @JvmStatic
    fun isHeightChanged(): Boolean {
        // Compares the LiveData value with the copy that setCurrentHeight stores.
        return getHeightLiveData().value != currentHeight
    }

    @JvmStatic
    fun isLargeScreen(context: Context): Boolean {
        return ScreenUtil.isLargeScreen(context)
    }

    @JvmStatic
    fun isFolded(context: Context): Boolean {
        return ScreenUtil.isFolded(context)
    }

    // 设置当前的高度值
    @JvmStatic
    fun setCurrentHeight(height: Int) {
        // LiveData.setValue must run on the main thread and notifies active observers
        // synchronously, so they run before currentHeight is updated.
        heightData.value = height
        currentHeight = heightData.value!!
    }
}
