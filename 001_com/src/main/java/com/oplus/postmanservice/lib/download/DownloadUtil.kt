/*
 * Downloads a URL into a local file as a cold Observable that emits Start, throttled Progress
 * updates and Complete, with the work run on the IO scheduler. One lazily built OkHttp client runs
 * each request synchronously inside the emitter. The destination file is created first, then the
 * response body is copied into it in fixed-size chunks. Failed responses and IOExceptions are
 * passed to onError, and streams are closed quietly afterwards.
 */
package com.oplus.postmanservice.lib.download

import android.annotation.SuppressLint
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 基于RxJava打造的要给下载组件
 */
@SuppressLint("RxSubscribeOnError")
object DownloadUtil {
    /**
     * Built on first use and shared by every download, with 10 s connect and write timeouts and a
     * 30 s read timeout.
     */
    private val mOkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS);
            writeTimeout(10, TimeUnit.SECONDS)
            pingInterval(40, TimeUnit.SECONDS)
        }.build()
    }

    @JvmStatic
    private fun createFile(dir: String, name: String): File {
        val fileDir = File(dir)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val file = File(dir, name)
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    private const val MAX_PROGRESS = 100f

    @JvmStatic
    fun download(
        url: String,
        destFileDir: String,
        destFileName: String,
    ): Observable<DownloadState> {
        val request = Request.Builder()
            .url(url)
            .build()
        // Starts at -1 so the first computed percentage, even 0, is emitted.
        var currentProgress = -1
        return Observable.create<DownloadState> { emitter ->
            try {
                emitter.onNext(DownloadState.Start)
                val file = createFile(destFileDir, destFileName)
                val response = mOkHttpClient.newCall(request).execute()
                val responseBody = response.body
                // A non-success status or a missing body closes the response and errors with the
                // HTTP message.
                if (!response.isSuccessful || responseBody == null) {
                    response.safeClose()
                    emitter.onError(Exception(response.message))
                    return@create
                }
                val totalSize = responseBody.contentLength()
                var readSize = 0L
                // If the file cannot be opened, the response is closed before the exception
                // reaches the outer catch.
                val fileOutputStream = try {
                    FileOutputStream(file)
                } catch (e: IOException) {
                    response.safeClose()
                    throw e
                }
                val inputStream = responseBody.byteStream()
                try {
                    val buffer = ByteArray(LENGTH)
                    var curRed = 0
                    while (true) {
                        // Writes the chunk read on the previous pass before reading the next one,
                        // so the first pass writes nothing and reports 0.
                        if (curRed != 0) {
                            readSize += curRed.toLong()
                            fileOutputStream.write(buffer, 0, curRed)
                        }
                        // For example, 1024 of 4096 bytes gives 25. Progress is emitted only when
                        // this integer changes.
                        val progress = (readSize * 1f / totalSize * MAX_PROGRESS).toInt()
                        curRed = inputStream.read(buffer, 0, LENGTH)
                        if (progress != currentProgress) {
                            currentProgress = progress
                            emitter.onNext(DownloadState.Progress(readSize, totalSize))
                        }
                        // End of stream, or disposal by the subscriber, ends the loop and emits
                        // Complete with the file.
                        if (curRed == -1 || emitter.isDisposed) {
                            emitter.onNext(DownloadState.Complete(file))
                            emitter.onComplete()
                            break
                        }
                    }
                } catch (e: IOException) {
                    emitter.onError(e)
                } finally {
                    fileOutputStream.safeClose()
                    inputStream.safeClose()
                }
            } catch (e: IOException) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    private const val LENGTH = 2048

    @JvmStatic
    private fun Closeable?.safeClose() {
        if (null != this) {
            try {
                close()
            } catch (e: IOException) {
            }
        }
    }
}
