/*
 * Base for background check items; it reports check type 0 and keeps every other default.
 */
package com.oplus.postmanservice.detect.realtime.checkitem

abstract class RealtimeBackgroundDetection : CheckItemImpl() {
    override fun getCheckType(): Int = 0
}
