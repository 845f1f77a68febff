package com.cloud.sdk.cloudstorage.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in (cloud storage SDK): encrypts one file block with the token's key (hex): AES/CTR with a
 * zero counter start for each block, so a block keeps its length. The server decrypts each block
 * of the announced block size the same way.
 */
internal object AESUtil {
    @Throws(NumberFormatException::class)
    fun encrypt(hexKey: String, data: ByteArray, offset: Int, length: Int): ByteArray {
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hexToBytes(hexKey), "AES"), IvParameterSpec(ByteArray(16)))
        return cipher.doFinal(data, offset, length)
    }

    private fun hexToBytes(hex: String): ByteArray {
        if (hex.length % 2 != 0) throw NumberFormatException("odd hex length")
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
