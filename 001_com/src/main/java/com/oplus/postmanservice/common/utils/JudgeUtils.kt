/*
 * Answers device and app questions for the rest of the service. The brand and region-lock checks
 * compare system properties that are read once, when the object is first used. The other checks
 * query Settings, UserManager, PackageManager or the Oplus feature config on every call. A missing
 * setting or package is logged and becomes false, an empty string or 0 rather than an exception.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.UserManager
import android.provider.Settings
import android.text.TextUtils
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.postmanservice.utils.SystemPropertiesEx

object JudgeUtils {

    const val TAG = "JudgeUtils"
    private const val PROP_RO_PRODUCT_BRAND = "ro.product.brand"
    private const val PROP_RO_REGION_LOCK = "ro.oplus.radio.global_regionlock.enabled"
    private const val BRAND_OPPO = "OPPO"
    private const val BRAND_REALME = "REALME"
    private const val BRAND_ONEPLUS = "ONEPLUS"
    private const val FLAVOR_PRODUCT_TABLET = "tablet"
    private const val FEATURE_FLEXIBLE_ACTIVITY = "oplus.software.flexible_activity"

    /**
     * Uppercased at first use, so brand checks ignore the property's case. A later change to the
     * property is not seen. An unset property gives "", which matches no brand.
     */
    private val brandPropValue: String =
        SystemPropertiesEx.get(PROP_RO_PRODUCT_BRAND, "").uppercase()
    /**
     * Cached the same way, so isSupportLock is true for "true" in any case and false when the
     * property is unset.
     */
    private val regionLockPropValue: String =
        SystemPropertiesEx.get(PROP_RO_REGION_LOCK, "").uppercase()

    @JvmStatic
    fun isUserExperienceToggleOn(context: Context): Boolean {
        // -1 stays when the setting does not exist, so a missing setting counts as off. Only the
        // exact value 1 means on; for example, 0 or 2 both give false.
        var userState = -1
        try {
            userState = Settings.System.getInt(
                context.contentResolver,
                "oplus_customize_cta_user_experience"
            )
        } catch (e: Settings.SettingNotFoundException) {
            Log.e(TAG, "isUserExperienceToggleOn Exception: $e")
        }
        Log.d(TAG, "HealthCheck-isUserExperienceToggleOn userState:" + (userState == 1))
        return userState == 1
    }

    @JvmStatic
    fun getCurAppVersion(context: Context): String {
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            // versionName can be null, and it maps to the same "" that a lookup failure returns,
            // so callers cannot tell the two apart.
            return pi.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            android.util.Log.e(TAG, "getVersion fail!")
        }
        return ""
    }

    @JvmStatic
    fun isExpVersion(): Boolean {
        return "releaseExp".contains("Exp")
    }

    /**
     * TextUtils.equals needs an exact match after uppercasing, so a brand value such as "ONEPLUS2"
     * matches none of the three brand checks.
     */
    @JvmStatic
    fun isOnePlus(): Boolean = TextUtils.equals(
            brandPropValue, BRAND_ONEPLUS
        )

    @JvmStatic
    fun isRealMe(): Boolean = TextUtils.equals(
            brandPropValue, BRAND_REALME
        )

    @JvmStatic
    fun isOppo(): Boolean = TextUtils.equals(
            brandPropValue, BRAND_OPPO
        )

    @JvmStatic
    val isSupportLock: Boolean
        get() = TextUtils.equals(regionLockPropValue, "TRUE")

    @JvmStatic
    fun isSystemUser(context: Context): Boolean {
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        // False for every user other than the system user; only that case is logged.
        val ret = userManager.isSystemUser
        if (!ret) {
            Log.d(TAG, "This is not a system user!")
        }
        return ret
    }

    @JvmStatic
    fun isTablet(): Boolean {
        return "phone" == FLAVOR_PRODUCT_TABLET
    }

    /** A device without telephony (no calls, no SIM) is Wi-Fi only. */
    @JvmStatic
    fun isWifiOnly(context: Context): Boolean {
        return !context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    /** Whether the system can show an activity as a floating sheet (a feature the system declares). */
    @JvmStatic
    fun isSupportFlexibleActivity(): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FLEXIBLE_ACTIVITY)
    }

    /** Whether the package's launcher icon shows: it has an enabled launcher activity. */
    @JvmStatic
    fun isAppShowIcon(packageManager: PackageManager, packageName: String): Boolean {
        // With flags 0, PackageManager does not return disabled components, so a disabled launcher
        // activity or a missing package both give false.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
        return packageManager.queryIntentActivities(launcher, 0).isNotEmpty()
    }

    /** The version code of the installed package, 0 when it is not installed. */
    @JvmStatic
    fun getTargetAppVersion(context: Context, packageName: String): Long {
        return try {
            // longVersionCode carries versionCodeMajor in its high 32 bits, so compare it as a
            // Long rather than narrowing it to Int.
            context.packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d(TAG, "getTargetAppVersion: $packageName not installed")
            0L
        }
    }
}
