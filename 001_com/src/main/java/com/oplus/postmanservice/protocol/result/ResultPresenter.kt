/*
 * Holds a result and its display string; both stay null until set, and the setters accept only
 * non-null values.
 */
package com.oplus.postmanservice.protocol.result

class ResultPresenter {
    private var mResult: String? = null
    private var mResultStr: String? = null

    fun getPresenterResultStr(): String? {
        return mResultStr
    }

    fun setPresenterResultStr(str: String) {
        mResultStr = str
    }

    fun getPresenterResult(): String? {
        return mResult
    }

    fun setPresenterResult(str: String) {
        mResult = str
    }
}
