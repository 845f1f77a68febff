/*
 * Base for realtime background checks; every subclass reports check type 0.
 */
package com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem

import android.content.Context

/**
 * 实时后台检测类
 */
abstract class RealtimeBackgroundDetection(context: Context, diagId: String) : CheckItemResult(context, diagId) {
    override fun getCheckType(): Int {
        return 0
    }
}
