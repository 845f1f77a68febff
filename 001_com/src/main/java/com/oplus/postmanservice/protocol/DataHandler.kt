/*
 * Converts protocol messages to and from their wire form. Outgoing responses are logged first,
 * then optionally AES-encrypted and Base64-encoded before the subclass's send(String) delivers
 * them. Incoming requests pass through unchanged when they parse as a JSON object; otherwise they
 * are Base64-decoded and decrypted. Logging works on a freshly parsed copy, so masking device
 * fields, buffer data and chart data changes only the log line, never the sent string.
 */
package com.oplus.postmanservice.protocol

import android.util.Base64
import com.google.gson.JsonObject
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.protocol.encrypt.AesEncryptor
import com.oplus.postmanservice.protocol.encrypt.AesKeyUtils
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class DataHandler {

    companion object {
        const val TAG = "DataHandler"
        private const val CMD_MOBILE_DETECT_RESULT = "mobile_detect_result"
        private const val CMD_SIGN_START_RESULT = "mobile_sign_start_result"
        private const val COMMAND = "command"
        private const val STATUS = "status"
        private const val STATUS_FINISH = "FINISH"
        private const val CHARTS = "charts"
        private const val CHART_DATA = "chart_data"
        private const val CHART_DATA_INSENSITIVE = "XXX"
        private const val BUFFER_DATA = "buffer_data"
        private const val MOBILE_INFO_DATA = "mobile_info_data"
        private const val IMEI = "imei"
        private const val OTE_VERSION = "ota_version"
        private const val SERIAL_NO = "serial_no"
        private const val RELEASE_VERSION = "release_version"
        private const val SYSTEM_VERSION = "system_version"
        private const val DIAG_DATA = "diag_data"
    }

    abstract fun send(data: String)

    /**
     * The plaintext is logged before encryption, and the masked copy goes only to the log, while
     * the unmodified response is what gets sent.
     */
    fun send(response: String, shouldEncrypt: Boolean) {
        logResponse("send=", response)
        send(if (shouldEncrypt) encrypt(response) else response)
    }
    /**
     * Runs before serialization so a subclass can add or change fields on the JsonObject; by
     * default it does nothing.
     */
    open fun preResponse(response: JsonObject) {}
    fun sendWithPre(response: JsonObject, shouldEncrypt: Boolean) {
        preResponse(response)
        send(response.toString(), shouldEncrypt)
    }
    /**
     * Runs only when JudgeUtils.isExpVersion() is true. It recurses through diag_data, whether
     * that holds one object or an array of objects, and masks chart data only at a level with no
     * diag_data key. Example: {"diag_data":[{"charts":[{"chart_data":"1,2"}]}]} recurses into the
     * array element, whose chart_data becomes XXX. Array elements that are not objects are
     * skipped.
     */
    private fun checkDiagData(originJsonObj: JSONObject) {
        if (!JudgeUtils.isExpVersion()) {
            return
        }
        if (!originJsonObj.has(DIAG_DATA)) {
            removeChartData(originJsonObj)
            return
        }
        val diagDataObj = originJsonObj.optJSONObject(DIAG_DATA)
        if (diagDataObj != null) {
            checkDiagData(diagDataObj)
        } else {
            val jsonArray = originJsonObj.optJSONArray(DIAG_DATA) ?: return
            for (idx in 0 until jsonArray.length()) {
                jsonArray.optJSONObject(idx)?.also { checkDiagData(it) }
            }
        }
    }
    /**
     * 异常情况下暂且返回原请求
     */
    private fun decrypt(request: String): String {

        val decodeBase64Bytes = try {
            Base64.decode(request, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "decode e:$e")
            return request
        }
        return try {
            AesEncryptor.decrypt(decodeBase64Bytes)
        } catch (e: AesEncryptor.DecryptException) {
            Log.e(TAG, "decrypt e:$e")
            request
        }
    }

    /**
     * The UTF-8 bytes are encrypted with the key and IV from AesKeyUtils, and Base64.DEFAULT
     * breaks the output into lines, unlike the NO_WRAP decoding used for requests.
     */
    private fun encrypt(originJsonStr: String): String {
        val encryptData: ByteArray? = try {
            AesEncryptor.encrypt(originJsonStr.toByteArray(StandardCharsets.UTF_8),
                AesKeyUtils.getAESKey(), AesKeyUtils.getIv())
        }catch (e: AesEncryptor.EncryptException) {
            Log.e(TAG, "AesEncryptor.encrypt Exception$e")
            null
        }
        return String(Base64.encode(encryptData , Base64.DEFAULT), StandardCharsets.UTF_8)
    }

    /**
     * Only text that parses as a JSON object counts, so a JSON array or plain text is sent on to
     * decryption by preRequest.
     */
    private fun isValidJson(ipcString: String?): Boolean {
        return try {
            JSONObject(ipcString)
            true
        } catch (ex: JSONException) {
            false
        }
    }

    /**
     * True for sign-start results and for detect results whose status is FINISH; logResponse logs
     * nothing of these messages.
     */
    private fun noAllowLog(jsonObj: JSONObject): Boolean {
        val command = jsonObj.optString(COMMAND)
        val isSignStartResult = (command == CMD_SIGN_START_RESULT)

        val status = jsonObj.optString(STATUS)
        val isDetectEnd = (command == CMD_MOBILE_DETECT_RESULT && status == STATUS_FINISH)
        return isSignStartResult || isDetectEnd
    }

    /**
     * Only non-blank chart_data values are replaced, so empty entries stay as they are; if charts
     * is missing or is not an array, nothing changes.
     */
    private fun removeChartData(originJsonObj: JSONObject) {
        if (!originJsonObj.has(CHARTS)) return
        val jsonArray = originJsonObj.optJSONArray(CHARTS) ?: return
        for (idx in 0 until jsonArray.length()) {
            val obj = jsonArray.optJSONObject(idx)
            if (obj != null && obj.has(CHART_DATA)) {
                val chartData = obj.optString(CHART_DATA)
                if (chartData.isNotBlank()) {
                    obj.put(CHART_DATA, CHART_DATA_INSENSITIVE)
                }
            }
        }
    }

    private fun removeSensitiveInfo(jsonMID: JSONObject) {
        // sensitive: imei, ota, serial, release and system version
        if (jsonMID.has(IMEI)) jsonMID.remove(IMEI)
        if (jsonMID.has(OTE_VERSION)) jsonMID.remove(OTE_VERSION)
        if (jsonMID.has(SERIAL_NO)) jsonMID.remove(SERIAL_NO)
        if (jsonMID.has(RELEASE_VERSION)) jsonMID.remove(RELEASE_VERSION)
        if (jsonMID.has(SYSTEM_VERSION)) jsonMID.remove(SYSTEM_VERSION)
    }

    /**
     * If data is not JSON, or mobile_info_data is not an object, the JSONException is caught and
     * only the prefix and error message are logged.
     */
    fun logResponse(prefix: String, data: String) {
        try {
            val obj = JSONObject(data)
            if (noAllowLog(obj)) {
                Log.d(TAG, "include sensitive info, no allow log")
                return
            }
            if (obj.has(MOBILE_INFO_DATA)) {
                val mobileInfoObj = obj.getJSONObject(MOBILE_INFO_DATA)
                removeSensitiveInfo(mobileInfoObj)
            }
            if (obj.has(BUFFER_DATA)) {
                // buffer_data carries Base64 file chunks, so it is dropped from the log line.
                obj.remove(BUFFER_DATA)
            }
            checkDiagData(obj)
            Log.i(TAG, prefix + obj)
        } catch (e: JSONException) {
            Log.e(TAG, prefix + e.message)
        }
    }
    /**
     * Plain JSON requests are returned as they are; anything else is treated as Base64 ciphertext.
     */
    fun preRequest(request: String): String {
        val preRequest = if (isValidJson(request)) request else decrypt(request)
        Log.i(TAG, "request=$preRequest")
        return preRequest
    }
}
