/*
 * Builds a small JSON request body that holds one CRC value, stored as a zero-padded decimal
 * string under a single key. Until setCheckSum runs, the value is the digits of Long.MAX_VALUE.
 * EncryptFileBody calls setCheckSum only after streaming its data, so this body has to be
 * serialized after that upload body has been written.
 */
package com.cloud.sdk.cloudstorage.http

import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class ChecksumBody : RequestBody() {

    var fileCrcValue: String = Long.MAX_VALUE.toString()
        private set

    private val gson: Gson by lazy { Gson() }

    private val contentMap = mutableMapOf<String, Any>()

    init {
        contentMap["OCLOUD-CRC32"] = fileCrcValue
    }

    /**
     * Left-pads the checksum with zeros to the digit count of Long.MAX_VALUE.
     */
    private fun alignChecksum(checksum: Long): String {
        // Pads to 19 characters. For example, 12345 gets 14 zeros. A CRC32 value has at most 10
        // digits, so the padded string is always 19 characters long.
        val checksumString = checksum.toString()
        val placeHolderCount =
            Long.MAX_VALUE.toString().length - checksumString.length

        val stringBuilder = StringBuilder()
        for (i in 1..placeHolderCount) {
            stringBuilder.append("0")
        }

        return "$stringBuilder$checksumString"
    }

    override fun contentLength(): Long {
        return gson.toJson(contentMap, Map::class.java).length.toLong()
    }

    override fun contentType(): MediaType? {
        return FileSyncModel.JsonMime.toMediaTypeOrNull()
    }

    fun setCheckSum(checksum: Long) {
        fileCrcValue = alignChecksum(checksum)
        contentMap["OCLOUD-CRC32"] = fileCrcValue
    }

    override fun writeTo(sink: BufferedSink) {
        sink.write(gson.toJson(contentMap, Map::class.java).toByteArray(Charsets.UTF_8))
    }
}
