/*
 * Runs the shared startup steps for an Application in a fixed order: the context holder first,
 * then activity lifecycle tracking, then event reporting with an app-start report, and finally
 * RusUtils.
 */
package com.oplus.postmanservice.common

import android.app.Application
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.rus.RusUtils
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.ContextUtils

object CommonInitializer {

    @JvmStatic
    fun init(application: Application) {
        ContextUtils.init(application)
        ActivityUtils.registerActivityLifecycleCallbacks(application)
        EventReporter.init(application)
        EventReporter.reportAppStart(application)
        RusUtils.init(application)
    }

}
