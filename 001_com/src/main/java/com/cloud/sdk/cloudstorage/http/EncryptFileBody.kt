/*
 * Streams a slice of a file, uploadSize bytes starting at offset, as an upload body,
 * AES-encrypting each block of up to 32 KiB with the given key before writing it. A CRC32 is
 * accumulated over the encrypted bytes and, once the slice is written, stored into the optional
 * ChecksumBody. Before each block the cancel handler is polled. After each block the progress
 * handler gets the absolute position in the file and the file's full length.
 */
package com.cloud.sdk.cloudstorage.http

import com.cloud.sdk.cloudstorage.internal.ICancelHandler
import com.cloud.sdk.cloudstorage.internal.IProgressHandler
import com.cloud.sdk.cloudstorage.utils.AESUtil
import com.cloud.sdk.cloudstorage.utils.FileUtil
import com.cloud.sdk.cloudstorage.utils.OcsLog

import java.io.File
import java.io.RandomAccessFile
import java.util.zip.CRC32
import java.util.zip.CheckedOutputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * 用来上传的 RequestBody
 *
 */
class EncryptFileBody internal constructor(
    private val file: File,
    private val aesKey: String,
    private val checksumBody: ChecksumBody? = null,
    private val progressHandler: IProgressHandler? = null,
    private val cancelHandler: ICancelHandler? = null,
    private val offset: Long = 0,
    private val uploadSize: Long = file.length()
) : RequestBody() {

    companion object {
        const val TAG = "EncryptFileBody"

        const val BLOCK_SIZE = 32 * 1024
    }

    override fun contentLength(): Long {
        return uploadSize
    }

    override fun contentType(): MediaType? {
        return FileSyncModel.streamMime.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        val crc32 = CRC32()
        // CRC32 is computed over the encrypted bytes written to the sink
        val outputStream = CheckedOutputStream(sink.outputStream(), crc32)
        // Seeking first makes the slice begin at offset. use closes the file on every exit,
        // including the cancellation throw.
        RandomAccessFile(file, "r").apply { seek(offset) }.use { raf ->
            var sum = 0L
            val buffer = ByteArray(BLOCK_SIZE)
            do {
                if (cancelHandler?.isCancelled() == true) {
                    sink.close()
                    throw ICancelHandler.CancellationException()
                }

                // Each read is capped at what remains of the slice. With uploadSize 40000, the
                // reads ask for 32768 and then 7232 bytes.
                val len = raf.read(buffer, 0, minOf(BLOCK_SIZE.toLong(), uploadSize - sum).toInt())
                // If the file is shorter than offset plus uploadSize, the loop stops early at end
                // of file.
                if (len == -1) {
                    break
                }

                try {
                    val encrypt = AESUtil.encrypt(aesKey, buffer, 0, len)
                    outputStream.write(encrypt)
                } catch (ex: NumberFormatException) {
                    throw ConfigException("NumberFormatException")
                }

                sum += len
                progressHandler?.onProgress(offset + sum, file.length())
            } while (sum < uploadSize)
        }
        checksumBody?.setCheckSum(crc32.value)
        OcsLog.w(TAG) {
            "offset=$offset size=$uploadSize checksum=${checksumBody?.fileCrcValue} ${
                FileUtil.mosaicEAPLogFileName(file.absolutePath)
            }"
        }
    }
}
