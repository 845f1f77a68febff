/*
 * Weakly holds the latest ItemTouchCapacity target and forwards reported results to its proxy
 * callback; results are dropped once none remains.
 */
package com.oplus.postmanservice.touchscreen.detect

import java.lang.ref.WeakReference

object ItemCheckController {

    private var targetRef: WeakReference<ItemTouchCapacity>? = null


    fun setTarget(target: ItemTouchCapacity) {
        targetRef = WeakReference(target)
    }

    fun reportResult(result: Int) {
        targetRef?.get()?.proxy?.resultCallback?.onResult(result)
    }
}
