/*
 * Sends POST requests asynchronously through the shared OkHttp client and turns each outcome into
 * a ResponseInfo for the completion handler. A ResponseTag travels on the request as its tag, and
 * the response callback reads the IP, duration and auth-expired flag back from it. Responses go
 * through onResult, which reads the body, parses JSON bodies and picks the status and error text.
 * Transport failures go through onFailed, which maps exception types to negative status codes and
 * wraps the result in ErrorInfo with code -221.
 */
package com.cloud.sdk.cloudstorage.http

import com.cloud.sdk.cloudstorage.api.EapHttpClient
import com.cloud.sdk.cloudstorage.common.ErrorInfo
import com.cloud.sdk.cloudstorage.internal.ICancelHandler
import com.cloud.sdk.cloudstorage.internal.ICompletionHandler
import com.cloud.sdk.cloudstorage.utils.OcsLog

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

internal object FileSyncModel {

    /**
     * The request tag for postFile. The callback reads its fields when the response arrives, so
     * values set on it before then are reported, and unset fields keep their defaults.
     */
    class ResponseTag(val filePath: String) {
        var mDuration = 0L
        var mIp: String? = ""
        var mIsAuthExpired = false
    }

    const val TextMime = "text/plain"
    const val JsonMime = "application/json"
    const val streamMime = "application/octet-stream"
    const val FormMime = "application/x-www-form-urlencoded"

    const val ContentTypeHeader = "Content-Type"

    private const val TAG = "FileSyncModel"

    /**
     * Returns as soon as the call is enqueued. The handler is invoked later from OkHttp's callback
     * thread, once per request, with either a ResponseInfo or an ErrorInfo.
     */
    fun postFile(
        responseTag: ResponseTag,
        url: String,
        headers: Map<String, String>,
        requestBody: RequestBody,
        completeHandler: ICompletionHandler?
    ) {
        val request = Request.Builder()
            .tag(responseTag)
            .url(url)
            .headers(headers.toHeaders())
            .post(requestBody)
            .build()
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onFailed(request, e, completeHandler)
            }

            override fun onResponse(call: Call, response: Response) {
                // The tag is read again at response time rather than captured up front, so later
                // changes to the ResponseTag fields are still picked up.
                val responseTag = request.tag() as? ResponseTag
                onResult(
                    response = response,
                    ip = responseTag?.mIp ?: "",
                    duration = responseTag?.mDuration ?: 0L,
                    isAuthExpired = responseTag?.mIsAuthExpired ?: false,
                    completeHandler = completeHandler
                )
            }
        }
        EapHttpClient.okHttpClient.newCall(request).enqueue(callback)
    }

    /**
     * Reports the length of the request body, not the response. Missing body gives 0, and a
     * contentLength that throws gives -1.
     */
    private fun getContentLength(response: Response): Long {
        try {
            return response.request.body?.contentLength() ?: 0L
        } catch (ex: Throwable) {
            // the length is unknown, reported as -1
        }
        return -1
    }

    /**
     * Missing headers still appear as keys with null values. The io-limit pair is copied only when
     * both headers are present.
     */
    private fun getHeaders(response: Response): Map<String, String?> {
        val headers = response.headers
        val map = HashMap<String, String?>()
        map["_video-ctx"] = headers["_video-ctx"]
        map["OCLOUD-CRC32"] = headers["OCLOUD-CRC32"]
        map["ocloud-block-mising"] = headers["ocloud-block-mising"]
        if (headers["ocloud-io-limit-serverTime"] != null && headers["ocloud-io-limit-level"] != null) {
            map["ocloud-io-limit-serverTime"] = headers["ocloud-io-limit-serverTime"]
            map["ocloud-io-limit-level"] = headers["ocloud-io-limit-level"]
        }
        return map
    }

    /**
     * Keeps only type and subtype, so "application/json; charset=utf-8" becomes "application/json"
     * and matches JsonMime.
     */
    private fun getResponseMime(response: Response): String {
        val contentType = response.body?.contentType()
        return if (contentType != null) {
            "${contentType.type}/${contentType.subtype}"
        } else {
            ""
        }
    }

    /**
     * A JSON parse error message is kept only for HTTP codes below this value.
     */
    private const val RESPONSE_CODE_LIMIT = 300

    private fun onResult(
        response: Response?,
        ip: String,
        duration: Long,
        isAuthExpired: Boolean,
        completeHandler: ICompletionHandler?
    ) {
        if (response == null) {
            val nullResponseError = "response == null."
            OcsLog.d(TAG) { nullResponseError }
            completeHandler?.complete(
                ErrorInfo(-221, nullResponseError),
                null
            )
            return
        }
        OcsLog.d(TAG) { "onResult code=${response.code}" }
        val url = response.request.url
        var body: ByteArray? = null
        var bodyError: IOException? = null
        var illegalStateException: IllegalStateException? = null
        // Reading the body ends in one of four ways: success, IOException, IllegalStateException,
        // or any other Throwable. The last of these is reported and then rethrown.
        try {
            body = response.body?.bytes()
        } catch (ioEx: IOException) {
            bodyError = ioEx
        } catch (illegalStateEx: IllegalStateException) {
            illegalStateException = illegalStateEx
        } catch (ex: Throwable) {
            var code = response.code
            // A 403 on a request whose tag marks the auth as expired is reported as -9. The same
            // rule appears in every branch below.
            if (code == 403 && isAuthExpired) {
                code = -9
            }
            var error: String? = null
            if (response.code != 200 && response.code != 206) {
                error = "null body"
            }
            // The MIME check runs last and overrides any earlier error text, so a non-JSON
            // response always carries this message, even with code 200.
            if (getResponseMime(response) != JsonMime) {
                error = "getResponseMime(response).equals(JsonMime) is false."
            }
            val info = ResponseInfo(
                code,
                getHeaders(response),
                null,
                url.host,
                url.encodedPath,
                ip,
                url.port,
                duration,
                getContentLength(response),
                error
            )
            OcsLog.d(TAG) { "response code=${response.code} message=${response.message}" }
            OcsLog.d(TAG) { "response mime=${getResponseMime(response)}" }
            OcsLog.d(TAG) { "response headers=${getHeaders(response)}" }
            OcsLog.d(TAG) { "result=$info" }
            completeHandler?.complete(info, null)
            throw ex
        }
        if (bodyError != null) {
            OcsLog.e(TAG) { "read response body failed: $bodyError" }
            // Starts from the exception message; the code and MIME checks that follow may replace
            // it.
            var error = bodyError.message
            var code = response.code
            if (code == 403 && isAuthExpired) {
                code = -9
            }
            if (response.code != 200 && response.code != 206) {
                error = "null body"
            }
            if (getResponseMime(response) != JsonMime) {
                error = "getResponseMime(response).equals(JsonMime) is false."
            }
            val info = ResponseInfo(
                code,
                getHeaders(response),
                null,
                url.host,
                url.encodedPath,
                ip,
                url.port,
                duration,
                getContentLength(response),
                error
            )
            OcsLog.d(TAG) { "response code=${response.code} message=${response.message}" }
            OcsLog.d(TAG) { "response mime=${getResponseMime(response)}" }
            OcsLog.d(TAG) { "response headers=${getHeaders(response)}" }
            OcsLog.d(TAG) { "result=$info" }
            completeHandler?.complete(info, null)
            return
        } else if (null != illegalStateException) {
            OcsLog.e(TAG) { "read response body failed: $illegalStateException" }
            val illegalStateError = illegalStateException.message
            var code = response.code
            if (code == 403 && isAuthExpired) {
                code = -9
            }
            var error = illegalStateError
            if (response.code != 200 && response.code != 206) {
                error = "null body"
            }
            if (getResponseMime(response) != JsonMime) {
                error = "getResponseMime(response).equals(JsonMime) is false."
            }
            val info = ResponseInfo(
                code,
                getHeaders(response),
                null,
                url.host,
                url.encodedPath,
                ip,
                url.port,
                duration,
                getContentLength(response),
                error
            )
            OcsLog.d(TAG) { "response code=${response.code} message=${response.message}" }
            OcsLog.d(TAG) { "response mime=${getResponseMime(response)}" }
            OcsLog.d(TAG) { "response headers=${getHeaders(response)}" }
            OcsLog.d(TAG) { "result=$info" }
            completeHandler?.complete(info, null)
            return
        }
        var json: JSONObject? = null
        var error: String? = null
        var status = response.code
        if (status == 403 && isAuthExpired) {
            status = -9
        }
        // JSON is parsed only when the MIME matches and a body was read. An empty body becomes an
        // empty JSONObject.
        if (getResponseMime(response) == JsonMime && null != body) {
            try {
                val s = String(body, StandardCharsets.UTF_8)
                json = if (s.isEmpty()) JSONObject() else JSONObject(s)
                // HTTP 200 和 206 代表服务器处理成功
                if (status == 200 || status == 206) {
                    // For HTTP 200/206, the JSON "code" field decides the result. {"code":200}
                    // keeps status 200 with no error. {"code":500,"errmsg":"x"} gives status 500
                    // and error "x". An empty object yields code 0, so the status becomes 0 and
                    // the error becomes an empty string.
                    val c = json.optInt("code")
                    if (c != 200) {
                        error = json.optString("errmsg")
                        status = c
                    }
                } else {
                    // For other HTTP codes, the error is the JSON "error" field, or the raw body
                    // text when that field is absent.
                    error = json.optString("error", String(body, StandardCharsets.UTF_8))
                }
            } catch (ex: Exception) {
                // When parsing fails on a code of 300 or more, the error stays null and the status
                // keeps the HTTP code.
                if (response.code < RESPONSE_CODE_LIMIT) {
                    error = ex.message
                }
            }
        } else {
            // HTTP 200 和 206 代表服务器处理成功
            if (status == 200 || status == 206) {
                error = null
            } else {
                // This branch is reached for a non-JSON MIME or a null body. A JSON response with
                // no body on 200/206 ends with no error at all.
                error = if (null != body) String(body, StandardCharsets.UTF_8) else "null body"
            }
            if (getResponseMime(response) != JsonMime) {
                error = "getResponseMime(response).equals(JsonMime) is false."
            }
        }
        val info = ResponseInfo(
            status,
            getHeaders(response),
            json,
            url.host,
            url.encodedPath,
            ip,
            url.port,
            duration,
            getContentLength(response),
            error
        )
        OcsLog.d(TAG) { "response code=${response.code} message=${response.message}" }
        OcsLog.d(TAG) { "response mime=${getResponseMime(response)}" }
        OcsLog.d(TAG) { "response headers=${getHeaders(response)}" }
        OcsLog.d(TAG) { "result=$info" }
        if (completeHandler != null) {
            // The raw body bytes are passed along with the info, unlike the error branches above,
            // which pass null.
            completeHandler.complete(info, body)
        }
    }

    private fun onFailed(
        request: Request,
        e: IOException,
        completeHandler: ICompletionHandler?
    ) {
        val msg = e.message
        // Order matters: the message prefix check for broken pipe or connection reset (-1005)
        // comes before the type checks, so it wins over timeout (-1001) and connect (-1004).
        // Cancellation thrown by EncryptFileBody maps to -7, unknown host to -1003,
        // ConfigException (raised there for NumberFormatException) to -1006, and anything else to
        // -1.
        val status = when (e) {
            is ICancelHandler.CancellationException -> {
                -7
            }
            is UnknownHostException -> {
                -1003
            }
            else -> when {
                !msg.isNullOrEmpty() && (msg.indexOf("Broken pipe") == 0 ||
                        msg.indexOf("Connection reset") == 0) -> -1005
                e is SocketTimeoutException -> -1001
                e is ConnectException -> -1004
                e is ConfigException -> -1006
                else -> -1
            }
        }
        val url = request.url
        // There is no response here, so headers are empty and IP, duration and length are empty or
        // 0.
        val info = ResponseInfo(
            status,
            HashMap(),
            null,
            url.host,
            url.encodedPath,
            "",
            url.port,
            0,
            0,
            e.message
        )
        // The failure is logged only when a handler exists, and the ResponseInfo reaches it
        // wrapped in ErrorInfo with code -221.
        if (null != completeHandler) {
            OcsLog.e(TAG) { "onFailed $info" }
            completeHandler.complete(ErrorInfo(-221, info), null)
        }
    }
}
