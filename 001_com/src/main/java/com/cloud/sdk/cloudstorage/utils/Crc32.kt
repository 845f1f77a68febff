package com.cloud.sdk.cloudstorage.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.CheckedInputStream

import kotlin.jvm.JvmOverloads

internal object Crc32 {

    /**
     * Generates Java overloads; by default the whole array is checksummed.
     */
    @JvmOverloads
    fun bytes(data: ByteArray, offset: Int = 0, length: Int = data.size): Long {
        val crc32 = CRC32()
        crc32.update(data, offset, length)
        return crc32.value
    }

    @Throws(IOException::class)
    fun file(file: File): Long {
        val crc32 = CRC32()
        try {
            val buffer = ByteArray(64 * 1024)
            CheckedInputStream(FileInputStream(file), crc32).use { cis ->
                // Reading through the stream feeds every byte into the checksum.
                while (cis.read(buffer) > 0) {
                }
            }
        } catch (e: Exception) {
            // Read errors are printed and then rethrown, so no partial value is returned.
            e.printStackTrace()
            throw e
        }
        return crc32.value
    }

}
