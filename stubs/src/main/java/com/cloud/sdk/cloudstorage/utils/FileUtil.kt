package com.cloud.sdk.cloudstorage.utils

import java.io.File

/** Stand-in (cloud storage SDK): the record files under one folder. */
internal object FileUtil {
    fun ensureDirExist(dir: String) {
        File(dir).mkdirs()
    }

    fun listRecord(dir: String): Array<File>? = File(dir).listFiles()

    fun read(dir: String, name: String): ByteArray? {
        val file = File(dir, name)
        return if (file.isFile) file.readBytes() else null
    }

    fun write(dir: String, name: String, data: ByteArray) {
        ensureDirExist(dir)
        File(dir, name).writeBytes(data)
    }

    fun delete(dir: String, name: String) {
        File(dir, name).delete()
    }

    /** The file name for a log line: only its first and last two characters stay readable. */
    fun mosaicEAPLogFileName(path: String): String {
        val name = File(path).name
        return if (name.length <= 4) "****" else name.take(2) + "****" + name.takeLast(2)
    }
}
