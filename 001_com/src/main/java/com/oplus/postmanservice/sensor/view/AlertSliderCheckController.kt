/*
 * Keeps a weak reference to one ItemAlertSlider, set by attach, and forwards dispatchResult values
 * to its callback's onError. Calling dispatchResult before attach throws.
 */
package com.oplus.postmanservice.sensor.view

import com.oplus.postmanservice.sensor.detect.ItemAlertSlider
import java.lang.ref.WeakReference

object AlertSliderCheckController {

    lateinit var checkItem: WeakReference<ItemAlertSlider>


    fun attach(target: ItemAlertSlider) {
        checkItem = WeakReference(target)
    }

    fun dispatchResult(result: Int, resultCode: String) {
        checkItem.get()?.proxy?.resultCallback?.onError(result, resultCode)
    }

}
