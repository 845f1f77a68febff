/*
 * Callback pair for an activity being destroyed, then relaunched.
 */
package com.oplus.postmanservice.common.view

interface IActivityRelaunchListener {
    fun onActivityDestroy()

    fun onActivityRelaunched()
}
