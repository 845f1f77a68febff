/*
 * Holds a nullable callback that clear drops, after which get returns null.
 */
package com.oplus.postmanservice.baseview.call

class StrongRefCall<T>(private var callback: T?) {

    fun clear() {
        callback = null
    }

    fun get(): T? = callback

    fun isNull(): Boolean = callback == null
}
