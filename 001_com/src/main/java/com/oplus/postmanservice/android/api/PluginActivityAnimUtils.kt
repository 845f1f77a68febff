/*
 * Plays the exit transition on whichever Activity backs a themed context. The normal exit pairs a
 * zoom-fade enter with a push-down exit. The abnormal exit keeps the enter animation and gives no
 * exit animation. Both do nothing when no Activity is found.
 */
package com.oplus.postmanservice.android.api

import android.app.Activity
import android.view.ContextThemeWrapper
import com.support.appcompat.R
import kotlin.jvm.JvmStatic

object PluginActivityAnimUtils {
    /**
     * 普通退出方式，没有proxy activity退出转场动画
     */
    @JvmStatic
    fun normalExitAnim(context: ContextThemeWrapper) {
        getActivity(context)
            ?.overridePendingTransition(R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit)
    }

    /**
     * 异常退出方式，没有proxy activity退出转场动画
     */
    @JvmStatic
    fun abnormalExitAnim(context: ContextThemeWrapper) {
        // Passing 0 as the exit animation means no exit animation is played.
        getActivity(context)?.overridePendingTransition(R.anim.coui_zoom_fade_enter, 0)
    }

    @JvmStatic
    private fun getActivity(context: ContextThemeWrapper): Activity? {
        // The context itself is checked first, then its direct base context only; deeper wrapper
        // chains resolve to null.
        return if (context is Activity) {
            context
        } else if (context.baseContext is Activity) {
            context.baseContext as Activity
        } else {
            null
        }
    }
}
