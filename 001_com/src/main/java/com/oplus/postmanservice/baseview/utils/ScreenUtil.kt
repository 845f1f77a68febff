/*
 * Computes screen-dependent sizes for layouts: the bottom padding that keeps buttons above the
 * navigation bar or taskbar, the status bar height, and button widths chosen from the current
 * width in dp. Navigation state comes from Settings.Secure keys, fold state from FoldScreenUtil
 * and fixed widths from dimension resources, with breakpoints at 600 and 840 dp. Every method is
 * stateless and reads only the context or resources it is given.
 */
package com.oplus.postmanservice.baseview.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Button
import com.oplus.postmanservice.baseview.R
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import kotlin.math.roundToInt

object ScreenUtil {

    private const val TAG = "ScreenUtil"

    private const val DEF_PACKAGE_ANDROID = "android"
    private const val DEF_TYPE_DIMEN = "dimen"
    private const val STATUS_BAR_HEIGHT_KEY = "status_bar_height"
    private const val NAVIGATION_MODE = "navigation_mode"
    private const val NAV_STATE_SWIPE_SIDE_GESTURE = 3
    private const val NAV_STATE_SWIPE_UP_GESTURE = 2
    private const val NAV_STATE_VIRTUAL_KEY_AND_HIDE = 1
    private const val HIDE_BAR_MODE = "gesture_side_hide_bar_prevention_enable"
    private const val NAVIGATION_BAR_HEIGHT_KEY = "navigation_bar_height"
    private const val HIDE_BAR_VISIBLE = 0
    private const val HIDE_BAR_GONE = 1

    private const val MEDIUM_WIDTH_IN_DP = 600
    private const val LARGE_WIDTH_IN_DP = 840
    private const val FOLD_MIN_WIDTH_IN_DP = 353

    private const val BUTTON_TOTAL_MARGIN = 40

    @JvmStatic
    fun getActivityButtonPadding(activity: Activity): Int {
        // When the navigation mode is one of the two swipe gestures and the hide-bar setting holds
        // anything other than the visible value, no padding is added.
        if (isVirtualNavMode(activity) && !isNavigationBarVisible(activity)) {
            return 0
        }
        // An open foldable uses the taskbar height resource instead of the navigation bar inset.
        if (FoldScreenUtil.isFoldScreen(activity) && FoldScreenUtil.isFoldOpen(activity)) {
            return activity.resources.getDimensionPixelSize(R.dimen.taskbar_height)
        }
        return getNavigationBarHeight(activity)
    }

    @JvmStatic
    fun getNavigationBarHeight(context: Activity): Int {
        val windowMetrics = context.windowManager.currentWindowMetrics
        // The insets are read while ignoring visibility, so a hidden bar still reports its size;
        // the result is the bottom inset minus the top inset.
        val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
        return insets.bottom - insets.top
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the framework's status_bar_height dimension by name. An id of 0 means it was
        // not found, and the height then falls back to 0.
        val resId = context.resources.getIdentifier(STATUS_BAR_HEIGHT_KEY, DEF_TYPE_DIMEN, DEF_PACKAGE_ANDROID)
        return if (resId > 0) {
            context.resources.getDimensionPixelSize(resId)
        } else 0
    }

    @JvmStatic
    fun isNavigationBarVisible(context: Context): Boolean {
        // If the setting is missing, it defaults to the visible value, so the bar counts as
        // visible unless the setting holds something other than 0.
        return Settings.Secure.getInt(context.contentResolver, HIDE_BAR_MODE, HIDE_BAR_VISIBLE) == HIDE_BAR_VISIBLE
    }

    @JvmStatic
    fun isVirtualNavMode(context: Context): Boolean {
        // Only values 2 and 3 return true. A value of 1, or 0 (the default when the setting is
        // unset), returns false.
        val navState = Settings.Secure.getInt(context.contentResolver, NAVIGATION_MODE, 0)
        return navState == NAV_STATE_SWIPE_UP_GESTURE
                || navState == NAV_STATE_SWIPE_SIDE_GESTURE
    }

    @JvmStatic
    fun setMainButtonWidth(resource: Resources, view: Button) {
        // A width of 840 dp or more uses the large dimension, 600 to 839 dp uses the middle one,
        // and anything narrower fills the parent.
        val screenWidthDp = resource.configuration.screenWidthDp
        if (screenWidthDp >= LARGE_WIDTH_IN_DP) {
            view.layoutParams.width = resource.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.large_screen_button_width)
        } else if (screenWidthDp >= MEDIUM_WIDTH_IN_DP) {
            view.layoutParams.width = resource.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.middle_screen_button_width)
        } else {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    @JvmStatic
    fun setSecondaryButtonWidth(resource: Resources, view: View) {
        val screenWidthDp = resource.configuration.screenWidthDp
        if (screenWidthDp >= LARGE_WIDTH_IN_DP) {
            view.layoutParams.width =
                resource.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.secondary_button_width_large)
        } else if (screenWidthDp >= MEDIUM_WIDTH_IN_DP) {
            view.layoutParams.width =
                resource.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.secondary_button_width_middle)
        } else if (screenWidthDp < FOLD_MIN_WIDTH_IN_DP) {
            view.layoutParams.width =
                ((screenWidthDp - BUTTON_TOTAL_MARGIN) / 2 * resource.displayMetrics.density).roundToInt()
        } else {
            view.layoutParams.width =
                resource.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.secondary_button_width_small)
        }
        // The layout params were changed in place, so a new layout pass is requested for the new
        // width to take effect.
        view.requestLayout()
        view.invalidate()
    }

    @JvmStatic
    fun isLargeScreen(context: Context): Boolean {
        return context.resources.configuration.screenWidthDp >= LARGE_WIDTH_IN_DP
    }

    @JvmStatic
    fun isFolded(context: Context): Boolean {
        // Returns true only on a foldable device that is currently closed; a non-foldable device
        // always returns false.
        return FoldScreenUtil.isFoldScreen(context) && !FoldScreenUtil.isFoldOpen(context)
    }
}
