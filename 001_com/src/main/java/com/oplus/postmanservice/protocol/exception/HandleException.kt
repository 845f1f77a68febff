/*
 * Carries an integer code next to the message; toString prints both, and the companion defines the
 * three codes listed above.
 */
package com.oplus.postmanservice.protocol.exception

/**
 * 自定义异常类
 * 异常码：-1：检测中（忙）
 * -2：签名验证失败
 * -3：不支持的协议
 */
class HandleException(val code: Int, msg: String? = null) : Exception(msg) {
    companion object {
        const val ERROR_RUNNING = -1
        const val ERROR_SIGNATURE_VERIFY = -2
        const val ERROR_NOT_SUPPORTED = -3
    }

    override fun toString(): String {
        return "HandleException(code=$code,message=$message)"
    }
}
