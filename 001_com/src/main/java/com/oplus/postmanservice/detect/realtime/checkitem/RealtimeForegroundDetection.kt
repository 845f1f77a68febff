/*
 * Base for foreground check items: it reports check type 1 and refuses background running, and it
 * inherits every other default.
 */
package com.oplus.postmanservice.detect.realtime.checkitem

abstract class RealtimeForegroundDetection : CheckItemImpl() {
    /**
     * 是否支持后台运行，前台检测项返回false
     */
    override fun isBackgroundSupported(): Boolean = false

    /**
     * 检测类型，前台检测项返回1
     */
    override fun getCheckType(): Int = 1
}
