/*
 * Keeps a weak reference to the bound call item and passes errors to its proxy callback.
 * bindTarget must run before reportResult, or the lateinit access throws.
 */
package com.oplus.postmanservice.network.detect.call

import java.lang.ref.WeakReference

object ItemAnalogCallCheckController {
    lateinit var checkItem: WeakReference<ItemAnalogCall>

    fun bindTarget(target: ItemAnalogCall) {
        checkItem = WeakReference(target)
    }

    fun reportResult(errorNo: Int, errorCode: String) {
        checkItem.get()?.proxy?.resultCallback?.onError(errorNo, errorCode)
    }
}
