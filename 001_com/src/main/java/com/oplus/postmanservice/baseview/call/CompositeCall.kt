/*
 * Collects StrongRefCall holders under one lock so they can be released together; once clear has
 * run, any holder added later is released immediately instead of being stored.
 */
package com.oplus.postmanservice.baseview.call

class CompositeCall {
    private val mRefList = mutableListOf<StrongRefCall<*>>()

    private var mCleared = false

    fun addRef(call: StrongRefCall<*>) {
        synchronized(this) {
            if (!mCleared) {
                mRefList.add(call)
            } else {
                call.clear()
            }
        }
    }

    fun clear() {
        synchronized(this) {
            mRefList.forEach {
                it.clear()
            }
            mRefList.clear()
            mCleared = true
        }
    }
}
