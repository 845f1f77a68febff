/*
 * Base for realtime foreground checks; subclasses report check type 1 and return false from
 * onAutoCheckInBackground.
 */
package com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem

import android.content.Context

/**
 * 实时前台检测类
 */
abstract class RealtimeForegroundDetection(context: Context, diagId: String) : CheckItemResult(context, diagId) {
    override fun getCheckType(): Int {
        return 1
    }

    override fun onAutoCheckInBackground(): Boolean {
        return false
    }
}
