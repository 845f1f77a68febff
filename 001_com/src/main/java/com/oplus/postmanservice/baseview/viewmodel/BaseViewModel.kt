/*
 * ViewModel base that registers StrongRefCall holders and drops all their callbacks when the
 * ViewModel is cleared. Holders added after that point are dropped immediately.
 */
package com.oplus.postmanservice.baseview.viewmodel

import androidx.lifecycle.ViewModel
import com.oplus.postmanservice.baseview.call.CompositeCall
import com.oplus.postmanservice.baseview.call.StrongRefCall

open class BaseViewModel: ViewModel() {

    private val mCompositeCall = CompositeCall()

    fun addRef(call: StrongRefCall<*>) {
        mCompositeCall.addRef(call)
    }

    override fun onCleared() {
        super.onCleared()
        mCompositeCall.clear()
    }
}
