/*
 * Compares dot-separated version strings numerically after removing every V and v character. It
 * exposes only a newer-than check through one lazily created shared instance.
 */
package com.oplus.postmanservice.remotediagnosis.util

class VersionUtils {
    /**
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 0: 版本号相同[相等] 1：version1大于version2 -1：version1小于version2
     * @desc 比较两个版本号大小.
     */
    private fun compareVersionName(version1: String, version2: String): Int {
        val splitVersion1 = splitVersion(version1)
        val splitVersion2 = splitVersion(version2)
        var i = 0
        while (i < splitVersion1.size) {
            // Runs out of parts in version2 first counts as newer, e.g. "1.2.1" against "1.2"
            // gives 1. A part that is not an integer makes toInt throw NumberFormatException.
            if (i >= splitVersion2.size || splitVersion1[i].toInt() > splitVersion2[i].toInt()) {
                return 1
            } else if (splitVersion1[i].toInt() < splitVersion2[i].toInt()) {
                return -1
            }
            i++
        }
        // Equal parts with version2 still longer give -1, e.g. "1.2" against "1.2.0".
        return if (i >= splitVersion2.size) 0 else -1
    }

    /**
     * 把版本号截取成版本数组.
     */
    private fun splitVersion(version: String): Array<String> {
        return version.replace("V", "").replace("v", "").split(".").toTypedArray()
    }

    /**
     * 比较两个版本号大小.
     *
     * @return true: v1大于v2 false：v1不大于v2
     */
    fun hasNewVersion(v1: String, v2: String): Boolean = compareVersionName(v1, v2) == 1


    companion object {
        private const val TAG: String = "VersionUtils"

        @JvmStatic
        val instance: VersionUtils
            get() = instanceLazy.value

        /**
         * Synchronized lazy creates the single instance on first access, even when several threads
         * call it at once.
         */
        private val instanceLazy: Lazy<VersionUtils> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VersionUtils() }
    }
}
