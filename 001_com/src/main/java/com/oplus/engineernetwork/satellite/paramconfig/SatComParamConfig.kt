/*
 * Lets the user choose the satellite voice rate, 1.2k or 2.4k, and save it. onCreate creates the
 * presenter and wires up the views. onResume reads the stored value through the presenter and
 * model and checks a radio button to match. The Set button writes a pair of flags back along the
 * same path. The views and the presenter are nullable, so a call made before onCreate does nothing
 * instead of throwing.
 */
package com.oplus.engineernetwork.satellite.paramconfig

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.oplus.engineernetwork.satellite.R
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComParamConfig : AppCompatActivity() {
    /**
     * Created in onCreate and used on every resume and every Set click; while it is null, both of
     * those do nothing.
     */
    private var presenter: SatComParamConfigPresenter? = null
    private val logger: Logger = LoggerFactory.getLogger(SatComParamConfig::class.java)
    private var voiceFreqGroup: RadioGroup? = null
    private var voice12kButton: RadioButton? = null
    private var voice24kButton: RadioButton? = null
    private var setButton: Button? = null

    private fun initViews() {
        logger.debug("initView")
        voiceFreqGroup = findViewById(R.id.param_config_voice_freq)
        voice12kButton = findViewById(R.id.param_config_voice_freq_1)
        voice24kButton = findViewById(R.id.param_config_voice_freq_2)
        setButton = findViewById(R.id.param_config_set_btn)
        // The listener hands this activity to the companion handler, so the button states are read
        // only at click time.
        setButton?.setOnClickListener {onSetButtonClick(this, it)}
    }

    // Anything other than a stored 0 (including a missing presenter) selects the 2.4k option
    fun updateRadioSelection() {
        val voiceFreq = presenter?.getVoiceFreq(applicationContext)
        if(voiceFreq ==0){
            voice12kButton?.isChecked = true
        }else{
            voice24kButton?.isChecked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_param_config)
        logger.debug("onCreate")
        presenter = SatComParamConfigPresenter()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity returns to the foreground, so the selection shows the stored
        // value and not an earlier tap that was never saved.
        updateRadioSelection()
    }

    companion object {
        /**
         * Saves one-hot flags in the order (1.2k, 2.4k). If 1.2k is checked it saves (1, 0); if
         * 2.4k is checked it saves (0, 1); if neither is checked nothing is saved.
         */
        fun onSetButtonClick(satComParamConfig: SatComParamConfig, view: View) {
            if (satComParamConfig.voice12kButton?.isChecked == true) {
                satComParamConfig.presenter?.setVoiceFreq(
                    satComParamConfig.applicationContext,
                    1,
                    0
                )
            } else if (satComParamConfig.voice24kButton?.isChecked == true) {
                satComParamConfig.presenter?.setVoiceFreq(
                    satComParamConfig.applicationContext,
                    0,
                    1
                )
            }
        }
    }
}
