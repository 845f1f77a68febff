/*
 * Exception carrying a numeric code that tells a failed upload request apart from a file reading
 * failure.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

/**
 * 上传异常，用做区分异常
 *
 */
class UploadException(val code: Int, message: String?) : Exception(message) {
    companion object {
        /**
         * 上传请求错误
         */
        const val REQUEST_ERROR = -1

        /**
         * 文件读取错误
         */
        const val IO_ERROR = -2
    }
}
