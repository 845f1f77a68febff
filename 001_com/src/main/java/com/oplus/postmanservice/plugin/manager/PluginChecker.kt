/*
 * Decides whether a local plugin file is still intact by comparing its MD5 with a checksum kept in
 * shared preferences. Call saveCheckSum on a good file first, so that checkLocalPlugin later has a
 * stored value to compare against. Both methods share one preference key and compute the hash the
 * same way. All callers use the single shared instance.
 */
package com.oplus.postmanservice.plugin.manager

import android.text.TextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * 校验插件文件是否完整
 */
class PluginChecker private constructor() {

    /**
     * 计算整个文件的MD5，每次读取 CHECK_SIZE 字节
     */
    private fun generateCheckSum(file: File): String {
        // A missing or unreadable file yields an empty string, which checkLocalPlugin always
        // treats as a failure.
        if (!(file.exists() && file.canRead())) {
            return ""
        }
        // The file is streamed in 1024-byte chunks, so large plugins never have to fit in memory
        // at once.
        val buffer = ByteArray(CHECK_SIZE)
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use {
            var read = it.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = it.read(buffer)
            }
        }
        // Each digest byte becomes two lowercase hex digits, for example 0x0a becomes "0a", so the
        // result is always 32 characters long.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 校验
     */
    fun checkLocalPlugin(dataFile: File): Boolean {
        val savedCheckMd5 = SharedPrefsUtils.getString(PLUGIN_CHECK_SUM, "")
        val generateCheckMd5 = generateCheckSum(dataFile)
        // The empty-string guard stops an unreadable file from passing when nothing has been
        // stored yet.
        val checkResult = generateCheckMd5.isNotEmpty() && TextUtils.equals(savedCheckMd5, generateCheckMd5)
        if (!checkResult) {
            Log.w(TAG, "local plugin file damaged.")
        }
        return checkResult
    }

    /**
     * 保存插件文件的校验值
     */
    fun saveCheckSum(dataFile: File) {
        // If the file cannot be read, the previously stored checksum is left unchanged.
        if (dataFile.exists() && dataFile.canRead()) {
            SharedPrefsUtils.putString(PLUGIN_CHECK_SUM, generateCheckSum(dataFile))
        }
    }

    companion object {
        private const val TAG = "PluginChecker"
        private const val CHECK_SIZE = 1024
        const val PLUGIN_CHECK_SUM = "plugin_checksum"

        /**
         * The constructor is private, so this is the only instance.
         */
        val instance = Holder.instanceHolder
    }

    object Holder {
        val instanceHolder = PluginChecker()
    }
}
