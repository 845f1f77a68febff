/*
 * Decides whether the device is foldable from two feature flags and whether it is unfolded from a
 * global setting, then resizes views to match. Every size setter returns early on non-foldable
 * devices. Each setter reads the setting when it is called, so it must be called again after the
 * fold state changes to keep the view in step.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup

import com.oplus.content.OplusFeatureConfigManager
import com.oplus.postmanservice.common.R

/**
 * desc   : Fold screen utils
 */
object FoldScreenUtil {
    /**
     * 系统折叠模式，1展开，0合并
     */
    private const val SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode"

    /**
     * 系统折叠状态：展开
     */
    private const val SYSTEM_FOLDING_MODE_OPEN = 1

    /**
     * 系统折叠状态：折叠
     */
    private const val SYSTEM_FOLDING_MODE_CLOSE = 0

    /**
     * 是否为折叠屏项目标识
     */
    private const val FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold"

    /**
     * 折叠屏重映射显示禁用标识
     */
    private const val FEATURE_HARDWARE_TYPE_REMAP = "oplus.software.fold_remap_display_disabled"

    @JvmStatic
    fun isFoldOpen(context: Context): Boolean {
        // A missing setting reads as closed, so only a stored value of exactly 1 counts as open.
        return SYSTEM_FOLDING_MODE_OPEN == Settings.Global.getInt(
            context.contentResolver,
            SYSTEM_FOLDING_MODE_KEYS,
            SYSTEM_FOLDING_MODE_CLOSE
        )
    }

    @JvmStatic
    fun isFoldScreen(context: Context): Boolean {
        // A fold device that also has the remap-disabled feature counts as not foldable, which
        // makes every setter below do nothing.
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_HARDWARE_TYPE_FOLD) &&
                !OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_HARDWARE_TYPE_REMAP)
    }

    @JvmStatic
    fun isSupportChanged(context: Context): Boolean {
        return isFoldOpen(context) && isFoldScreen(context)
    }

    @JvmStatic
    fun setFoldButtonWidth(context: Context, view: View) {
        if (!isFoldScreen(context)) {
            return
        }
        val layoutParams = view.layoutParams
        // getDimension gives pixels as a float, which toInt truncates; when folded, the button
        // fills its parent's width instead.
        if (isFoldOpen(context)) {
            layoutParams.width = context.resources.getDimension(R.dimen.large_screen_button_width).toInt()
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Assigning layoutParams back requests a new layout; changing the fields alone would not.
        view.layoutParams = layoutParams
    }

    @JvmStatic
    fun setFoldImgHeight(context: Context, view: View) {
        if (!isFoldScreen(context)) {
            return
        }
        val layoutParams = view.layoutParams
        if (isFoldOpen(context)) {
            layoutParams.height = context.resources.getDimension(R.dimen.fold_open_image_height).toInt()
        } else {
            layoutParams.height = context.resources.getDimension(R.dimen.fold_close_image_height).toInt()
        }
        view.layoutParams = layoutParams
    }

    @JvmStatic
    fun setSensorFoldImgHeight(context: Context, view: View) {
        if (!isFoldScreen(context)) {
            return
        }
        val layoutParams = view.layoutParams
        if (isFoldOpen(context)) {
            // Only the open height differs from setFoldImgHeight; both use the same folded height.
            layoutParams.height = context.resources.getDimension(R.dimen.light_sensor_image_height).toInt()
        } else {
            layoutParams.height = context.resources.getDimension(R.dimen.fold_close_image_height).toInt()
        }
        view.layoutParams = layoutParams
    }
}
