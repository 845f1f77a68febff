package com.oplus.postmanservice.android.api

import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.support.appcompat.R
import kotlin.jvm.JvmStatic

object PluginThemeUtils {

    private const val IS_CUSTOM_THEME: Long = 0x20000
    private const val IS_WALLPAPER_THEME: Long = 0x40000

    /**
     * 应用主题overlays
     */
    @JvmStatic
    fun applyThemeOverlays(context: ContextThemeWrapper) {
        // Applied to the base context, not to the wrapper that was passed in.
        COUIThemeOverlay.i().b(context.baseContext)
    }

    /**
     * 取主题色
     */
    @JvmStatic
    fun getCouiColorPrimary(context: ContextThemeWrapper, @AttrRes attrCouiColorPrimary: Int): Int {
        //Get tag_mask and get whether the desktop style is custom (0 means default, 0x20000 means custom)
        val flag = COUIThemeOverlay.i().f(context.resources.configuration)
        //Does the desktop style support wallpaper colors (0 means not supported, 0x40000 means supported)
        val tmpFlag = flag and IS_WALLPAPER_THEME
        // In wallpaper mode the base context switches to the RealtimeDiagnosisTheme style and the
        // overlay is applied again, so the colour read below comes from that theme.
        if (tmpFlag == IS_WALLPAPER_THEME) {
            //Wallpaper color scheme, set transparent Theme
            val id: Int = context.baseContext.resources.getIdentifier(
                "RealtimeDiagnosisTheme", "style", context.baseContext.packageName
            )
            context.baseContext.setTheme(id)
            COUIThemeOverlay.i().b(context.baseContext)
        }
        var primaryColor = 0
        // Either flag alone is enough to read couiColorPrimary from the base context. Otherwise
        // the caller's attribute is resolved against the plugin context itself.
        if (flag and IS_CUSTOM_THEME == IS_CUSTOM_THEME || tmpFlag == IS_WALLPAPER_THEME) {
            //Custom desktop color scheme
            //Custom color: Get the coui color primary from the current application
            primaryColor =
                COUIContextUtil.a(context.baseContext, R.attr.couiColorPrimary)
        } else {
            //System Default Color Scheme
            primaryColor = COUIContextUtil.a(context, attrCouiColorPrimary)
        }
        return primaryColor
    }
}
