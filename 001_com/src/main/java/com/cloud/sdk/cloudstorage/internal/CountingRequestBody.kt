/*
 * Wraps an OkHttp request body so an upload reports progress and can be cancelled partway through.
 * writeTo puts a CountingSink over the given sink and buffers it, the wrapped body writes through
 * it, and each chunk reaching the sink is checked for cancellation, forwarded, then reported as a
 * running total.
 */
package com.cloud.sdk.cloudstorage.internal

import com.cloud.sdk.cloudstorage.utils.OcsLog
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class CountingRequestBody(
    private val mBody: RequestBody,
    private val mProgress: IProgressHandler?,
    private val mCancelHandler: ICancelHandler?
): RequestBody() {
    // Counts written bytes for progress reporting and aborts the upload once cancelled
    inner class CountingSink(delegate: Sink): ForwardingSink(delegate) {
        /**
         * A new sink is made on each writeTo, so a repeated write restarts this count at zero.
         */
        private var mBytesWritten = 0L
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            if (mCancelHandler != null && mCancelHandler.isCancelled){
                source.close()
               // Thrown before forwarding, so the cancelled chunk is never sent or counted.
               throw ICancelHandler.CancellationException()
            }
            super.write(source, byteCount)
            mBytesWritten += byteCount
            OcsLog.i("CountingSink") { "write byteCount:${byteCount}, bytesWritten:${mBytesWritten}" }
            mProgress?.onProgress(mBytesWritten, contentLength())
        }
    }

    override fun contentLength(): Long {
        return mBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return mBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val bufferedSink = CountingSink(sink).buffer()
        mBody.writeTo(bufferedSink)
        // Without this flush, bytes left in the buffer would never reach CountingSink, and the
        // last progress report would be lost.
        bufferedSink.flush()
    }
}
