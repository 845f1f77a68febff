/*
 * Lets a check category supply an optional context and register check items under string keys.
 */
package com.oplus.postmanservice.detect.realtime.checkcategory.proxy

import android.content.Context
import com.oplus.postmanservice.detect.realtime.checkitem.CheckItemImpl

interface ICheckCategoryProxy {
    val context: Context?
    fun addCheckItem(key: String, checkItem: CheckItemImpl)
}
