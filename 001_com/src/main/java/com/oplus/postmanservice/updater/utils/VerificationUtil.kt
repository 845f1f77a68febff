/*
 * Checks a downloaded file by comparing its SHA-256 hex digest with a value recovered from a
 * Base64 signature, using RSA with an embedded public key. checkSign is the entry point. It hashes
 * the file through getFileSHA256, getHash and toHexString, and decrypts the signature through
 * getVerifiedSign, which gets its key from getPublicKey. The helpers log their failures and return
 * an empty string or null instead of throwing. md5File computes an MD5 hex string with the same
 * zero-padding idea. The object keeps no mutable state.
 */
package com.oplus.postmanservice.updater.utils

import android.util.Base64

import com.oplus.postmanservice.common.utils.Log

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

/**
 * The VerificationUtil for verification.
 */
object VerificationUtil {
    private val TAG = "VerificationUtil"

    /**
     * RSA公钥
     */
    private const val SERVER_PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQPC5pXZXcFlU/z4\nQI17x67TWeQ68RbH7Ft6d8CySz4UrzOPy0BDFrNYeiXaH40Kwu+RejR9ZxTNy2HzlmVHXVNfu0zk0gGf7h+0hmb\ngFR4H26BEmsIQRxThkdf+ihWbhZu//AAIukj5Vy1aIwNBFg5tBng3QK357TqxYiEPQ7yQIDAQAB"

    /**
     * HASH算法类型
     */
    private const val HASH_TYPE_SHA256: String = "SHA-256"

    /**
     * RSA算法
     */
    private const val ALGORITHM_RSA = "RSA"

    /**
     * RSA算法加解密
     */
    private const val RSA_ALGO = "RSA/None/OAEPPadding"

    /**
     * 加解密blocks大小
     */
    private const val MAX_DECRYPT_BLOCK = 256

    /**
     * MD5 DIGEST最大长度
     */
    private const val MD5_LENGTH = 32

    /**
     * MD5验证buffer大小
     */
    private const val MD5_BUF_LENGTH = 2 * 1024 * 1024

    /**
     * 读取buffer大小
     */
    private const val BUF_LENGTH = 1024

    private const val RADIX_16 = 16
    private const val RADIX = 16

    /**
     * 校验文件
     *
     * @param file File
     * @param moduleSignature FileSignature
     *
     * @return boolean
     */
    @JvmStatic
    fun checkSign(file: File, moduleSignature: String): Boolean {
        // A missing file returns false before any hashing or decryption.
        if (!file.exists()) {
            return false
        }

        val fileSignature = getFileSHA256(file)
        // This is a case-sensitive string comparison. The decrypted text has to match the
        // lowercase 64-character hex produced by toHexString for the 32-byte SHA-256 digest.
        return fileSignature == getVerifiedSign(moduleSignature)
    }

    private fun getHash(file: File): String {
        val reader: InputStream = FileInputStream(file)
        val buffer = ByteArray(BUF_LENGTH)
        val messageDigest = MessageDigest.getInstance(HASH_TYPE_SHA256)
        var len: Int

        // The file is read in BUF_LENGTH chunks until read returns -1 at end of file.
        while (reader.read(buffer).also { len = it } > 0) {
            messageDigest.update(buffer, 0, len)
        }
        reader.close()
        return toHexString(messageDigest.digest())
    }

    /**
     * Each byte is read as unsigned and padded to two hex digits. For example, -1 becomes 255 and
     * so "ff", and 10 becomes "a" and so "0a". The output is always twice the input length.
     */
    private fun toHexString(byteArray: ByteArray): String {
        // 将每个字节转换为两位十六进制表示
        return byteArray.joinToString("") { byte ->
            byte.toUByte().toString(RADIX)
                .padStart(2, '0')
        }
    }

    /**
     * Only the three listed exception types are turned into an empty result. Any other exception
     * reaches the caller.
     */
    private fun getFileSHA256(file: File): String {
        try {
            return getHash(file)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "getFileSHA256 FileNotFoundException:$e")
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "getFileSHA256 NoSuchAlgorithmException:$e")
        } catch (e: IOException) {
            Log.e(TAG, "getFileSHA256 IOException:$e")
        }
        return ""
    }

    private fun getPublicKey(): PublicKey? {
        val publicKey: ByteArray  = Base64.decode(SERVER_PUB_KEY, Base64.DEFAULT)
        var rsaPublicKey: RSAPublicKey?

        try {
            // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo structure. Any failure
            // is logged and gives null.
            val x509KeySpec = X509EncodedKeySpec(publicKey)
            val keyFactory = KeyFactory.getInstance(ALGORITHM_RSA)
            rsaPublicKey = keyFactory.generatePublic(x509KeySpec) as RSAPublicKey
            return rsaPublicKey
        } catch (e: Exception) {
            rsaPublicKey = null
            Log.e(TAG, "getPublicKey Exception")
        }

        return rsaPublicKey
    }

    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (io: IOException) {
            // ignore
        }
    }

    private fun getVerifiedSign(encryptBase64Data: String): String? {
        var out: ByteArrayOutputStream? = null
        var verifiedString: String? = null

        try {
            val data: ByteArray = Base64.decode(encryptBase64Data, Base64.DEFAULT)
            // The cipher uses OAEP padding and is initialised for decryption with the public key.
            val cipher: Cipher = Cipher.getInstance(RSA_ALGO)
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey())
            val dataSize = data.size
            var offset = 0
            var index = 0
            out = ByteArrayOutputStream()
            // The ciphertext is decrypted in MAX_DECRYPT_BLOCK (256-byte) pieces, each with its
            // own doFinal call. For example, 512 bytes are read at offsets 0 and 256. 300 bytes
            // give a 256-byte piece and then a 44-byte one.
            while (dataSize - offset > 0) {
                val decryptedData: ByteArray = if (dataSize - offset > MAX_DECRYPT_BLOCK) {
                    cipher.doFinal(data, offset, MAX_DECRYPT_BLOCK)
                } else {
                    cipher.doFinal(data, offset, dataSize - offset)
                }
                out.write(decryptedData, 0, decryptedData.size)
                index++
                offset = MAX_DECRYPT_BLOCK * index
            }
            // The joined plaintext is read as UTF-8. An exception anywhere above leaves the result
            // null.
            verifiedString = String(out.toByteArray(), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "getVerifiedSign Exception")
        } finally {
            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                    Log.e(TAG, "close exception")
                }
            }
        }

        return verifiedString
    }

    /**
     * Computes an MD5 digest of the file, reading it in 2 MiB chunks. It returns a 32-character
     * lowercase hex string, or an empty string if the listed exceptions occur.
     */
    private fun md5File(file: File): String {
        var messageDigest: MessageDigest
        var raf: RandomAccessFile? = null

        try {
            messageDigest = MessageDigest.getInstance("MD5")
            raf = RandomAccessFile(file, "r")
            val buffer = ByteArray(MD5_BUF_LENGTH)

            while (true) {
                val len = raf.read(buffer)
                if (len == -1) break
                messageDigest.update(buffer, 0, len)
            }

            // BigInteger with positive signum drops leading zero digits, so the loop below pads
            // back to MD5_LENGTH. For example, a digest starting with 0x0a prints as 31 characters
            // and gets one "0" in front.
            val md5 = BigInteger(1, messageDigest.digest()).toString(RADIX_16)
            val md5Builder = StringBuilder(md5)
            while (md5Builder.length < MD5_LENGTH) {
                md5Builder.insert(0, "0")
            }
            return md5Builder.toString()
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "md5File NoSuchAlgorithmException:$e")
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "md5File FileNotFoundException:$e")
        } catch (e: IOException) {
            Log.e(TAG, "md5File IOException:$e")
        } finally {
            // The file is closed on both success and failure, and any error from close is ignored.
            closeQuietly(raf)
        }

        return ""
    }
}
