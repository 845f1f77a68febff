package com.oplus.postmanservice.detect.realtime.checkcategory

import android.content.Context
import com.oplus.postmanservice.detect.realtime.checkcategory.proxy.ICheckCategoryProxy
import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl

/**
 * check category impl
 */
abstract class CheckCategoryImpl {
    /**
     * check category proxy
     */
    private lateinit var checkCategoryProxy: ICheckCategoryProxy

    /**
     * entry of checking
     */
    abstract fun check()

    /**
     * add check item to manager with params
     */
    fun addCheckItem(id: String, checkItem: CheckItemImpl) {
        // setProxy must run first; otherwise the lateinit access throws
        // UninitializedPropertyAccessException.
        checkCategoryProxy.addCheckItem(id, checkItem)
    }

    /**
     * return context
     */
    val context: Context
        get() = checkCategoryProxy.context!!

    /**
     * set check category proxy
     */
    fun setProxy(proxy: ICheckCategoryProxy) {
        // Also required before getContext.
        checkCategoryProxy = proxy
    }
}
