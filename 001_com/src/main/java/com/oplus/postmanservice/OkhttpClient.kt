/*
 * Wraps one shared OkHttp client, built once by a lazily created singleton, and offers GET, JSON
 * and form POST calls, a WebSocket connection and a file download over it. Asynchronous requests
 * go through enqueue, which hands each response body string or error to a ResultListener on
 * OkHttp's callback thread. The WebSocket path creates a WebSocketClient that this instance keeps
 * for later sends, so connectWebSocket must run before getWebSocket or sendWebSocketMessage. The
 * download streams the body to a file and reports percentage progress as it goes.
 */
package com.oplus.postmanservice

import android.text.TextUtils
import android.util.Log
import com.oplus.postmanservice.listener.ResultListener
import com.oplus.postmanservice.listener.SocketListener
import com.oplus.postmanservice.utils.DataUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class OkhttpClient private constructor() {

    companion object {
        private const val TAG = "OkhttpClient"
        /**
         * Created on first access of instance; SYNCHRONIZED lazy means concurrent first callers
         * all get the same object, and its init block builds the OkHttp client.
         */
        private val mInstance: OkhttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkhttpClient() }
        private fun getLazyInstance() = mInstance
        val instance: OkhttpClient
            get() = getLazyInstance()
    }

    @Volatile
    private lateinit var mOkhttpClient: OkHttpClient

    /**
     * WebSocket
     */
    private lateinit var mWebSocketClient: WebSocketClient

    init {
        initClient()
    }

    private fun initClient() {
        // Timeouts are 10 s for connect and write and 30 s for read; pingInterval sends WebSocket
        // pings every 40 s, so idle sockets opened by connectWebSocket are kept alive and fail if
        // a pong never comes back.
        mOkhttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .pingInterval(40, TimeUnit.SECONDS)
            .build()
    }

    // ---------------- HTTP interface -----------------
    fun getSync(url: String): String? {
        // Blocks the calling thread; an empty url returns null, and network errors surface as
        // IOException from execute.
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val request = Request.Builder().get().url(url).build()
        val response = mOkhttpClient.newCall(request).execute()
        // Only 2xx responses yield the body string, and reading it with string() also closes the
        // response; other codes are closed here and give null.
        if (response.isSuccessful) {
            return response.body?.string()
        }
        response.close()
        return null
    }

    fun getAsync(url: String, listener: ResultListener) {
        if (TextUtils.isEmpty(url)) {
            // An empty url is reported through onError instead of starting a call, the same as in
            // the other async request methods.
            listener.onError(NullPointerException("empty url"))
            return
        }
        val request = Request.Builder().get().url(url).build()
        enqueue(mOkhttpClient.newCall(request), listener)
    }

    fun postAsync(url: String, body: Any, listener: ResultListener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(NullPointerException("empty url"))
            return
        }
        // Serializes the object with DataUtil.getJsonString and sends it as a UTF-8 JSON body;
        // postJsonAsync does the same for an already serialized string.
        val jsonBody = DataUtil.getJsonString(body)
        val mediaType = "application/json;charset=utf-8".toMediaType()
        val requestBody: RequestBody = jsonBody.toRequestBody(mediaType)
        val request = Request.Builder().post(requestBody).url(url).build()
        enqueue(mOkhttpClient.newCall(request), listener)
    }

    fun postJsonAsync(url: String, bodyStr: String, listener: ResultListener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(NullPointerException("empty url"))
            return
        }
        val mediaType = "application/json;charset=utf-8".toMediaType()
        val requestBody: RequestBody = bodyStr.toRequestBody(mediaType)
        val request = Request.Builder().post(requestBody).url(url).build()
        enqueue(mOkhttpClient.newCall(request), listener)
    }

    fun postURLAsync(
        url: String, s_msg: String, s_msg_md_5: String,
        timestamp: String, sign: String, listener: ResultListener
    ) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(NullPointerException("empty url"))
            return
        }
        // Builds a URL-encoded form with a fixed app_id of TOOL plus the four caller-supplied
        // fields.
        val formBody = FormBody.Builder()
            .add("app_id", "TOOL")
            .add("s_msg", s_msg)
            .add("s_msg_md_5", s_msg_md_5)
            .add("timestamp", timestamp)
            .add("sign", sign)
            .build()
        val request = Request.Builder().addHeader("Content-Type","application/x-www-form-urlencoded").post(formBody).url(url).build()
        enqueue(mOkhttpClient.newCall(request), listener)
    }

    // ---------------- WebSocket interface -----------------
    fun connectWebSocket(hostName: String, socketListener: SocketListener): WebSocketClient {
        val request = Request.Builder().url(hostName).build()
        // Each call replaces the stored client, so later getWebSocket and sendWebSocketMessage
        // calls use the newest connection; before the first call they throw, because the lateinit
        // field is unset.
        mWebSocketClient = WebSocketClient(socketListener)
        mOkhttpClient.newWebSocket(request, mWebSocketClient)
        return mWebSocketClient
    }

    fun getWebSocket() = mWebSocketClient

    fun sendWebSocketMessage(message: String) {
        // Delegates to WebSocketClient.send, which needs that client's onOpen to have run first.
        mWebSocketClient.send(message)
    }

    // ---------------- File download interface -----------------
    interface DownloadListener {
        fun onSuccess(file: File)
        fun onProgress(progress: Int)
        fun onFailure()
    }
    
    /**
     * Downloads [url] into the file at [moduleFileStr].
     */
    fun download(url: String?, moduleFileStr: String, listener: DownloadListener) {
        // An empty url returns silently with no listener callback.
        if (TextUtils.isEmpty(url)) return
        val request = Request.Builder().url(url.toString()).build()
        mOkhttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                listener.onFailure()
            }

            override fun onResponse(call: Call, response: Response) {
                var inpStr: InputStream? = null
                var fileStr: FileOutputStream? = null
                val buf = ByteArray(2048)
                var len: Int
                try {
                    // Taken before the success check, so the finally block closes the stream even
                    // on the early failure return.
                    inpStr = response.body?.byteStream()
                    if (!response.isSuccessful) {
                        listener.onFailure()
                        return
                    }
                    // contentLength is -1 when the server sends no length, which turns off
                    // progress reporting below but not the download itself.
                    val length = response.body?.contentLength()!!
                    val file = File(moduleFileStr)
                    Log.w(TAG, "path：$file")
                    fileStr = FileOutputStream(file)
                    var total: Long = 0 //bytes written so far
                    while (true) {
                        len = inpStr?.read(buf)!!
                        if (len == -1) {
                            fileStr.flush()
                            listener.onSuccess(file) //download complete
                            break
                        }
                        fileStr.write(buf, 0, len)
                        total += len.toLong()
                        if (length > 0) {
                            // Example: 1024 of 4096 bytes gives 25; float division keeps the ratio
                            // from truncating to 0 before the last chunk.
                            val progress = (total * 1.0f / length * 100f).toInt() //download progress in percent
                            listener.onProgress(progress)
                        }
                    }
                } catch (e: Exception) {
                    // Any read, write or file-open error reports failure, and a partly written
                    // file is left in place.
                    listener.onFailure()
                } finally {
                    try {
                        inpStr?.close()
                        fileStr?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun enqueue(call: Call, listener: ResultListener) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Non-2xx responses also reach onResponse with their body; only a missing body
                // counts as an error, and string() consumes and closes it.
                if (response.body != null) {
                    listener.onResponse(response.body!!.string())
                } else {
                    listener.onError(NullPointerException("response body is null"))
                }
            }
        })
    }
}
