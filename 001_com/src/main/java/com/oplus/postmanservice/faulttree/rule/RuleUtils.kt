/*
 * Groups helpers for hex parsing, logging, app label lookup, taking a maximum and type conversion
 * through ValueType.format. getAppName returns an empty string only for a null package. It falls
 * back to the package name whenever the context, the package manager or the application info is
 * unavailable.
 */
package com.oplus.postmanservice.faulttree.rule

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.rule.param.ValueType
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect

open class RuleUtils {
    /**
     * Parse 16 int int.
     *
     * @param s the input
     * @return the int
     */
    fun parse16Int(s: String): Int {
        // Every "0x" is removed before a base-16 parse, so "0x1F" gives 31. An uppercase "0X"
        // prefix is not removed, and the parse then fails with NumberFormatException.
        return s.replace("0x", "").toInt(INT_16)
    }

    /**
     * Log string.
     *
     * @param msg the info
     */
    fun log(msg: Any?) {
        // A null message is logged as the text null.
        val inputInfo = msg?.toString() ?: "null"
        Log.i(TAG, inputInfo)
    }

    /**
     * 获取应用名
     *
     * @param pkgName 包名
     * @return 应用名称 string
     */
    fun getAppName(pkgName: String?): String {
        if (pkgName == null) {
            return ""
        }
        val context = ContextUtils.getContext()
        if (context == null) {
            Log.d(TAG, "getChineseNameByProc: context == null")
            return pkgName
        }
        val pm = context.packageManager
        if (pm == null) {
            Log.d(TAG, "getChineseNameByProc: pm == null")
            return pkgName
        }
        var appName = pkgName
        try {
            // The lookup goes through PackageManagerInvokeRedirect. An unknown package is logged,
            // and the package name is returned unchanged.
            val applicationInfo = getApplicationInfo_shadow(pm, pkgName, 128)
            Log.d(TAG, "getChineseNameByProc: applicationInfo")
            appName = pm.getApplicationLabel(applicationInfo).toString()
            Log.d(TAG, "getChineseNameByProc: name = $appName")
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.e(TAG, "getChineseNameByProc: ${exception.message}")
        }
        return appName
    }

    /**
     * Max integer.
     *
     * @param numbs the args
     * @return the integer
     */
    fun max(vararg numbs: Int): Int {
        return numbs.max()
    }

    fun toDouble(input: Any?): Double {
        // Each converter passes the target type name to ValueType.format and casts the result, so
        // a value of any other type coming back from format raises ClassCastException.
        return ValueType.format("double", input) as Double
    }

    fun toLong(input: Any?): Long {
        return ValueType.format("long", input) as Long
    }

    fun toInt(input: Any?): Int {
        return ValueType.format("int", input) as Int
    }

    fun toFloat(input: Any?): Float {
        return ValueType.format("float", input) as Float
    }

    fun toString(input: Any?): String {
        return ValueType.format("String", input) as String
    }

    fun toBoolean(input: Any?): Boolean {
        return ValueType.format("boolean", input) as Boolean
    }

    companion object {
        private const val TAG = "RuleUtils"
        private const val INT_16 = 16

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getApplicationInfo_shadow(
            pm: PackageManager,
            packageName: String,
            flags: Int
        ): ApplicationInfo {
            // Resolves the info through PackageManagerInvokeRedirect with RuleUtils's class
            // loader, and is declared to throw NameNotFoundException for unknown packages.
            return PackageManagerInvokeRedirect.getApplicationInfo(
                RuleUtils::class.java.classLoader,
                packageName, flags
            )
        }
    }
}
