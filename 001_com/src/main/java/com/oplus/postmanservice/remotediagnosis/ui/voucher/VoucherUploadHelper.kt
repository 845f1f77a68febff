/*
 * Encrypts image files with AES in counter mode and sends each one by HTTP PUT to its own URL,
 * reporting progress through RxJava Observables. upload pairs URLs with file Uris by index and
 * merges one encryptUpload per pair. encryptUpload reads a possibly shrunk JPEG stream from
 * compressInputStream, which maps the Uri to a file through url2File. generateKey and generateIv
 * make the random strings that callers pass into upload.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import io.reactivex.rxjava3.core.Observable
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min

object VoucherUploadHelper {

    private const val TAG = "VoucherUploadHelper"

    /**
     * 秘钥生成规则
     */
    private const val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"

    /**
     * Read buffer size in bytes; each chunk is encrypted and written before the next read.
     */
    private const val SIZE = 8192

    /**
     * Only exactly 200 counts as success; any other status, including other 2xx codes, becomes a
     * REQUEST_ERROR.
     */
    private const val CODE_OK = 200

    /**
     * iv固定长度
     */
    private const val IV_SIZE = 16

    /**
     * key 固定长度
     */
    private const val KEY_SIZE = 32

    /**
     * aes 模式
     */
    private const val AES = "AES"

    /**
     * aes 变换模式
     */
    private const val TRANSFORMATION = "AES/CTR/NoPadding"

    /**
     * 上传模式
     */
    private const val MODE = "PUT"

    /**
     * 目标图片大小，大约512k,
     */
    private const val IMAGE_TARGET_SIZE = 500 * 1024

    /**
     * 图片最大宽度
     */
    private const val MAX_WIDTH = 1080

    /**
     * 1k
     */
    private const val KB_1 = 1024

    /**
     * 图片压缩率
     */
    private const val COMPRESS_RATIO = 80
    /**
     * 图片不压缩
     */
    private const val COMPRESS_NO = 100

    /**
     * 创建的缓存文件名
     */
    private const val TEMP_IMAGE = "temp.jpeg"

    /**
     * Runs one encryptUpload per URL index, pairing urls[i] with filePaths[i], so filePaths needs
     * at least as many entries as urls and extra Uris are ignored. Each finished file emits one
     * Success, and the first error ends the merged stream.
     */
    @JvmStatic
    fun upload(urls: List<String>, filePaths: List<Uri>, key: String, iv: String): Observable<Result> {
        return Observable.fromIterable(urls.indices)
            .flatMap {
                encryptUpload(urls[it], filePaths[it], key, iv)
            }
    }

    /**
     * Emits one Success and completes on HTTP 200, otherwise signals an UploadException. The
     * blocking work runs inside create on the subscribing thread, and exceptions thrown there,
     * including ones from cipher setup, reach onError through create.
     */
    @JvmStatic
    fun encryptUpload(url: String, inFile: Uri, key: String, iv: String): Observable<Result> {
        return Observable.create { emitter ->
            val cipher: Cipher
            // With the ASCII-only characters from generateKey, toByteArray gives one byte per
            // character: 32 characters make a 32-byte AES-256 key and 16 make the 16-byte IV.
            val sks = SecretKeySpec(key.toByteArray(), AES)
            cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, sks, IvParameterSpec(iv.toByteArray()))
            val bytes = ByteArray(SIZE)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var conn: HttpURLConnection? = null
            try {
                // 压缩文件
                inputStream = compressInputStream(ContextUtils.getContext(), inFile)

                // conn is set before any setup that can throw, so the finally block can disconnect
                // even when writing fails.
                val connection = (URL(url).openConnection() as HttpURLConnection).also {
                    conn = it
                }
                connection.doOutput = true
                connection.requestMethod = MODE
                outputStream = connection.outputStream
                var length = 0
                while (inputStream.read(bytes).also { length = it } != -1) {
                    // CTR needs no padding, so ciphertext length equals input length; update can
                    // return null when it yields no output, which the safe call skips.
                    cipher.update(bytes, 0, length)?.let { outputStream.write(it) }
                }
                // doFinal flushes the cipher's remaining output and must come before responseCode,
                // which completes the request.
                outputStream.write(cipher.doFinal())
                val code = connection.responseCode
                if (CODE_OK == code) {
                    emitter.onNext(Result.Success)
                    emitter.onComplete()
                } else {
                    // The message is the status code, a line break, then the joined error body or
                    // nothing when there is no error stream.
                    emitter.onError(
                        UploadException(
                            UploadException.REQUEST_ERROR,
                            "${code}\n${connection.errorStream?.let { in2String(it) } ?: ""}"
                        )
                    )
                }
            } catch (e: IOException) {
                Log.i(TAG, "encryptUpload error:", e)
                emitter.onError(UploadException(UploadException.IO_ERROR, e.message))
            } finally {
                // Streams and the connection are released on success and on every failure path.
                FileUtils.closeStream(inputStream)
                FileUtils.closeStream(outputStream)
                conn?.run {
                    try {
                        disconnect()
                    } catch (e: IOException) {
                        Log.i(TAG, "connection disconnect error:", e)
                    }
                }
            }
        }
    }

    /**
     * Returns the bytes to upload: the original content when it is at most 512000 bytes, has no
     * file path or cannot be decoded; otherwise a JPEG re-encoded into a cache file, downsampled
     * when its shorter side exceeds 1080.
     */
    @JvmStatic
    private fun compressInputStream(context: Context, inFile: Uri): InputStream {
        // 路径为文件且不为空
        var inputStream: InputStream? = null
        val sourceFile = url2File(context, inFile)
        if (sourceFile == null) {
            inputStream = context.contentResolver.openInputStream(inFile)
            return inputStream!!
        }
        val sourceFileSize = sourceFile.length()
        if (sourceFileSize <= IMAGE_TARGET_SIZE) {
            inputStream = context.contentResolver.openInputStream(inFile)
            return inputStream!!
        }
        val options = BitmapFactory.Options()
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(sourceFile.absolutePath, options)
        var inSampleSize = 1
        if (min(options.outWidth, options.outHeight) > MAX_WIDTH) {
            // For a 3000x4000 image the shorter side gives 3000 / 1080 = 2, so it is decoded at
            // about 1500x2000.
            inSampleSize = min(options.outWidth, options.outHeight) / MAX_WIDTH
            if (inSampleSize <= 0) {
                inSampleSize = 1
            }
            options.inSampleSize = inSampleSize
        }
        Log.e(TAG, "inSampleSize,$inSampleSize")
        options.inJustDecodeBounds = false
        val sourceBitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, options)
        // Null means the file could not be decoded as an image, so the original content is sent.
        if (sourceBitmap == null) {
            inputStream = context.contentResolver.openInputStream(inFile)
            return inputStream!!
        }
        // 创建文件 注意文件可能创建不成功
        val targetFile = File(context.externalCacheDir, TEMP_IMAGE)
        if (!targetFile.exists()) {
            targetFile.createNewFile()
        }
        var os: FileOutputStream? = null
        try {
            // FileOutputStream truncates, so the fixed-name cache file holds only the latest
            // compressed image.
            os = FileOutputStream(targetFile)
            // Estimates the output size as file size divided by inSampleSize: 1,200,000 bytes at 2
            // gives 600,000, above 512000, so quality 80; at 4 it gives 300,000 and quality 100.
            if (sourceFileSize / inSampleSize <= IMAGE_TARGET_SIZE) {
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_NO, os)
            } else {
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_RATIO, os)
            }
        } catch (e: IOException) {
            Log.e(TAG, "compressInputStream Fail,$e")
            inputStream = context.contentResolver.openInputStream(inFile)
            return inputStream!!
        } finally {
            FileUtils.closeStream(os)
        }
        Log.e(TAG, "compressInputStream size：${targetFile.length() / KB_1}KB")
        // The caller owns this stream; encryptUpload closes it in its finally block.
        return FileInputStream(targetFile)
    }

    /**
     * A file Uri maps straight to its path, a content Uri to the DATA column of its first row; any
     * other scheme, a null cursor or no rows gives null.
     */
    private fun url2File(context: Context, uri: Uri): File? {
        var filePath: String? = null
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // 如果是file类型的Uri，直接获取图片对应的文件
            return File(uri.path!!)
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            // 如果是content类型的Uri
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null
            )
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    filePath = cursor.getString(columnIndex)
                }
                cursor.close()
            }
        }
        return if (filePath != null) {
            File(filePath)
        } else {
            null
        }
    }

    /**
     * Joins all lines with their line breaks dropped; an empty stream gives an empty string, and
     * the stream is left open.
     */
    @JvmStatic
    fun in2String(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val buffer = StringBuffer()
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            buffer.append(line)
        }
        return buffer.toString()
    }

    /**
     * Draws each of 32 characters uniformly from the 62 letters and digits.
     */
    @JvmStatic
    fun generateKey(): String {
        val random: SecureRandom = SecureRandom() // Secure RNG
        val keyBuilder = StringBuilder(KEY_SIZE)
        for (i in 0 until KEY_SIZE) {
            val randomIndex = random.nextInt(ALLOWED_CHARACTERS.length)
            keyBuilder.append(ALLOWED_CHARACTERS[randomIndex])
        }
        return keyBuilder.toString()
    }

    /**
     * Same scheme as generateKey, but 16 characters to match the AES block size required for the
     * IV.
     */
    @JvmStatic
    fun generateIv(): String {
        val random: SecureRandom = SecureRandom() // Secure RNG
        val ivBuilder = StringBuilder(IV_SIZE)
        for (i in 0 until IV_SIZE) {
            val randomIndex = random.nextInt(ALLOWED_CHARACTERS.length)
            ivBuilder.append(ALLOWED_CHARACTERS[randomIndex])
        }
        return ivBuilder.toString()
    }
}
