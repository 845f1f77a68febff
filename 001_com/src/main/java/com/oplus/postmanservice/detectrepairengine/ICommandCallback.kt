/*
 * Callback with three no-op defaults, so implementers override only what they need.
 */
package com.oplus.postmanservice.detectrepairengine

interface ICommandCallback {

    fun onData(data: String) {

    }

    fun onStatus(data: String) {

    }

    fun onCancel() {

    }
}
