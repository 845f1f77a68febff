/*
 * Exception with a code; PluginUpdater uses its negative codes for cancellation, no update and
 * failed verification.
 */
package com.oplus.postmanservice.updater

/**
 * @Description:更新异常类
 */

class PluginUpdateException(val code: Int, msg: String) : Exception(msg) {
    companion object {
        const val CODE_CANCEL = -1
        const val CODE_NULL = -2
        const val CODE_VERIFICATION_FAILED = -3
    }
}
