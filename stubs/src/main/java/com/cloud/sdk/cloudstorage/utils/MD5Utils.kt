package com.cloud.sdk.cloudstorage.utils

import java.security.MessageDigest

/** Stand-in (cloud storage SDK): the MD5 of a text, in lower-case hex. */
internal object MD5Utils {
    fun computeMd5(text: String): String {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
