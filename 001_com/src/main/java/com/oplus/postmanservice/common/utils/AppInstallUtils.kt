/*
 * Reports whether a package is installed by asking PackageManagerInvokeRedirect for its
 * PackageInfo through this object's class loader, and treats a NameNotFoundException as not
 * installed.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect

/**
 * 安装判断工具类
 */
object AppInstallUtils {
    const val TAG = "AppInstallUtils"

    /**
     * packageManager.getPackageInfo(packagename)
     *
     * @throws NameNotFoundException
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo_shadow(packageManager: PackageManager, packagename: String?, flag: Int): PackageInfo {
        // The lookup goes through the redirect, keyed by this class's loader, and a
        // NameNotFoundException propagates to the caller.
        return PackageManagerInvokeRedirect.getPackageInfo(
            AppInstallUtils::class.java.classLoader, packagename, flag
        )
    }

    @JvmStatic
    fun isAppInstall(context: Context, packageName: String): Boolean {
        // An empty name returns false without any lookup.
        if (TextUtils.isEmpty(packageName)) return false
        var info: PackageInfo? = null
        try {
            info = getPackageInfo_shadow(context.packageManager, packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "isAppInstall error! ")
        }
        // info stays null only when the lookup threw, so false means the package was not found.
        return info != null
    }
}
