/*
 * Shows the system property satcom.signalsmooth.enable and switches it between "0" and "1" with a
 * button. onCreate only loads the layout, and onResume calls initViews each time the screen comes
 * back. initViews re-reads the property into smoothState, so the label shows the current value and
 * not an old one. toggleSmoothing compares against that cached value, writes the opposite one, and
 * updates the cache and the label together.
 */
package com.oplus.engineernetwork.satellite.signalsmooth

import android.os.Bundle
import android.os.SystemProperties
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.oplus.engineernetwork.satellite.R
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import com.tencent.shadow.core.runtime.ShadowActivity

class SignalSmoothSetting : ShadowActivity() {
    private val logger: Logger = LoggerFactory.getLogger(SignalSmoothSetting::class.java)

    private var titleView: TextView? = null
    private var stateView: TextView? = null
    private var toggleButton: Button? = null

    private var smoothState: String? = null
    private var property_key: String = "satcom.signalsmooth.enable"
    private fun toggleSmoothing(view: View?) {
        logger.debug("id_satcom_signalsmooth_setting_bt"+ ", before setting: " + smoothState )
        val SYSPROP_VALUE_OFF = "0"
        val SYSPROP_VALUE_ON = "1"
        // Only "0" counts as off; "1" or any other value (for example "2") makes a click write
        // "0".
        if (smoothState == SYSPROP_VALUE_OFF) {
            SystemProperties.set(property_key, SYSPROP_VALUE_ON)
            smoothState = SYSPROP_VALUE_ON
        } else {
            SystemProperties.set(property_key, SYSPROP_VALUE_OFF)
            smoothState = SYSPROP_VALUE_OFF
        }

        stateView?.setText(getString(R.string.satellite_signalsmooth_state) + ": " + smoothState)
    }

    private fun readSmoothState(): String {
        // An unset property reads as "0", so it shows as off and the first click writes "1".
        return SystemProperties.get(property_key, "0")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signalsmooth_setting)
    }

    /**
     * Runs on every resume, so views are looked up again and the click listener is replaced rather
     * than added twice.
     */
    fun initViews() {
        titleView = findViewById(R.id.big_title)
        titleView?.setText(getString(R.string.satellite_signalsmooth_setting))
        stateView = findViewById(R.id.id_satcom_signalsmooth_setting_tv)
        smoothState = readSmoothState()
        stateView?.setText(getString(R.string.satellite_signalsmooth_state) + ": " + smoothState)
        toggleButton = findViewById(R.id.id_satcom_signalsmooth_setting_bt)
        toggleButton?.setOnClickListener { view -> toggleSmoothing(view) }

    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume")
        initViews()
    }

}
