/*
 * Implements every listener method as a no-op, so a subclass overrides only the callbacks it
 * needs.
 */
package com.oplus.postmanservice.updater

/**
 * @Description:更新监听适配器
 */

open class UpdateListenerAdapter : UpdateListener {

    override fun onCancel() {
    }

    override fun onCancelUpdate(canUseOld: Boolean) {
    }

    override fun onCompleted() {
    }

    override fun onInstallApk() {
    }

    override fun onProgress(currentSize: Long, totalSize: Long) {
    }

    override fun onStart() {
    }
}
