/*
 * Weakly holds the latest MultiTouchItem and forwards results to its proxy callback; setTarget
 * must run first, since checkItem is lateinit.
 */
package com.oplus.postmanservice.touchscreen.realtime.multitouch

import java.lang.ref.WeakReference

object MultiTouchCheckController {

    lateinit var checkItem: WeakReference<MultiTouchItem>


    fun setTarget(target: MultiTouchItem) {
        checkItem = WeakReference(target)
    }

    fun reportResult(result: Int) {
        checkItem.get()?.proxy?.resultCallback?.onResult(result)
    }
}
