/*
 * Singleton that keeps a weak reference to the current check item and forwards error reports to
 * that item's proxy result callback. setCheckItem must run before reportResult, because reading
 * the uninitialized lateinit reference throws.
 */
package com.oplus.postmanservice.multimedia.display

import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl
import java.lang.ref.WeakReference

class LCDCheckController private constructor() {
    private lateinit var checkItem: WeakReference<CheckItemImpl>

    fun reportResult(errorNo: Int, errorCode: String) {
        checkItem.get()?.proxy?.resultCallback?.onError(errorNo, errorCode)
    }

    fun setCheckItem(item: CheckItemImpl) {
        checkItem = WeakReference(item)
    }

    companion object {
        private val mInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LCDCheckController() }
        @JvmStatic
        fun getInstance() = mInstance
    }
}
