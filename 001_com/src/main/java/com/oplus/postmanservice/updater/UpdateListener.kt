/*
 * Callbacks that PluginUpdater sends on the main thread for start, progress, completion and
 * cancel, alongside the inherited status callbacks.
 */
package com.oplus.postmanservice.updater

import com.oplus.postmanservice.updater.sau.ISauStatusCallback

/**
 * @Description:更新监听
 */

interface UpdateListener : ISauStatusCallback {

    fun onCancel()

    override fun onCancelUpdate(canUseOld: Boolean)

    fun onCompleted()

    override fun onInstallApk()

    fun onProgress(currentSize: Long, totalSize: Long)

    fun onStart()
}
