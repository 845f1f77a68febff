/*
 * Holds a mutable active flag, exposed as a Java field and through setActive.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground

class ActivityConfiguration {
    @JvmField
    var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }
}
