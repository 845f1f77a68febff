/*
 * An engineering screen that selects satellite audio and RF antenna types through a
 * SatelliteProxy, which it obtains asynchronously from EvolutionConnector. onCreate builds the
 * views and then starts the connection; when the proxy arrives, onProxyConnected stores it,
 * registers EvolutionCallback and sets connected. Radio-state callbacks update radioAvailable, and
 * refreshControls then enables or disables the power switch and antenna buttons from connected and
 * radioAvailable. Button handlers send fixed type codes to the proxy, and status messages go to a
 * scrolling log view with a minute:second stamp. On pause the audio type is set back to 1; on
 * destroy the callback is unregistered and, if power was ever requested, the radio is powered off.
 */
package com.oplus.engineernetwork.satellite.antennatest

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomReflectionUtil
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.oplus.evolution.SatelliteSignalStrength
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatcomAntTest: AppCompatActivity() {
    private var audioSpeakerButton: Button? = null
    private var audioEarpieceButton: Button? = null
    private var rfSpeakerButton: Button? = null
    private var rfEarBodyButton: Button? = null
    private var rfEarHlButton: Button? = null
    private var rfEarHrButton: Button? = null
    private var radioSwitch: Switch? = null
    private var radioStateText: TextView? = null
    private var audioTypeText: TextView? = null
    private var rfTypeText: TextView? = null
    private var rfAntText: TextView? = null
    private var resultText: TextView? = null
    /**
     * Created in onCreate on the main looper; its handleMessage only logs the message code.
     */
    private lateinit var uiHandler: UiHandler

    private var evolutionConnector: EvolutionConnector? = null
    /**
     * Assigned only in onProxyConnected, so onPause and onDestroy check isInitialized before using
     * it. The button handlers skip that check: buttons stay disabled until radioAvailable is true,
     * and that flag is set only by callbacks registered after this property is assigned.
     */
    private lateinit var mSatelliteProxy: SatelliteProxy
    private var evolutionCallback: EvolutionCallback? = null
    /**
     * Becomes true only after callback registration succeeds, and gates powerOn and powerOff.
     */
    private var connected: Boolean = false

    /**
     * Set when the switch is turned on and never cleared, so onDestroy powers off even if the user
     * already switched off.
     */
    private var powerRequested: Boolean = false
    /**
     * Last availability reported by onRadioStateChanged; refreshControls forces it back to false
     * while not connected.
     */
    private var radioAvailable: Boolean = false

    private val logger: Logger = LoggerFactory.getLogger(SatcomAntTest::class.java)

    // 255 marks an invalid antenna type
    private var audioAntennaType = 255

    private var rfAntennaType = 255
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_ant_test)
        logger.debug("SatcomAntTest onCreate")
        if (savedInstanceState != null) {
            logger.debug("onCreate bundle: {}", savedInstanceState)
        }

        // Created before the views and the connection, so it exists before any later step runs.
        uiHandler = UiHandler(mainLooper)
        initViews()
        // Runs after initViews because refreshControls and appendLog write to the views it looks
        // up.
        initEvolution()
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
    }

    override fun onResume() {
        super.onResume()

        logger.debug("onResume")
    }

    override fun onPause() {
        super.onPause()

        logger.debug("onPause")
        // Without this check, reading the lateinit proxy before a connection arrives would throw
        // UninitializedPropertyAccessException.
        if (this::mSatelliteProxy.isInitialized) {
            // Code 1 is the value describeAudioAntennaType labels as speaker.
            mSatelliteProxy.setAudioAntennaType(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        logger.debug("onDestroy")
        if (this::mSatelliteProxy.isInitialized) {
            mSatelliteProxy.unregisterSatelliteCallback()
        }
        // powerOff also checks connected, so nothing is sent if the proxy never connected.
        if (powerRequested) {
            powerOff()
        }
    }

    private fun onAudioSpeakerClick(view: View) {
        logger.debug("onClick audio_spk_bt")
        // Audio codes are 1 for speaker and 2 for earpiece, matching describeAudioAntennaType.
        mSatelliteProxy.setAudioAntennaType(1)
    }

    private fun onAudioEarpieceClick(view: View) {
        logger.debug("onClick audio_ep_bt")
        mSatelliteProxy.setAudioAntennaType(2)
    }

    private fun onRfSpeakerClick(view: View) {
        logger.debug("onClick rf_spk_bt")
        // The RF buttons send codes 0 to 3 (speaker, earpiece body, earpiece HL, earpiece HR)
        // through SatcomReflectionUtil instead of a direct proxy call.
        SatcomReflectionUtil.setRfAntennaType(mSatelliteProxy, 0)
    }

    private fun onRfEarBodyClick(view: View) {
        logger.debug("onClick rf_ep_body_bt")
        SatcomReflectionUtil.setRfAntennaType(mSatelliteProxy, 1)
    }

    private fun onRfEarHlClick(view: View) {
        logger.debug("onClick rf_ep_hl_bt")
        SatcomReflectionUtil.setRfAntennaType(mSatelliteProxy, 2)
    }

    private fun onRfEarHrClick(view: View) {
        logger.debug("onClick rf_ep_hr_bt")
        SatcomReflectionUtil.setRfAntennaType(mSatelliteProxy, 3)
    }

    private fun onRadioSwitchClick(view: View) {
        logger.debug("onClick radio_sw")
        // A Switch toggles its checked state before calling its click listener, so isChecked
        // already holds the new position.
        if (radioSwitch!!.isChecked) {
            powerRequested = true
            powerOn()
        } else {
            powerOff()
        }
    }

    fun appendLog(str: String) {
        logger.debug(str)
        appendText(getTimestamp() + str + "\n");

        val layout: Layout? = resultText?.layout
        if (layout != null) {
            // Distance from the bottom of the last line to the view height. For example, with text
            // ending at 1200 px in a 400 px view, it scrolls to 800 so the newest line sits at the
            // bottom; if the text fits, it scrolls to the top.
            val scrollDelta = layout.getLineTop(resultText?.lineCount ?: 0) - (resultText?.height ?: 0)
            if (scrollDelta > 0) {
                resultText?.scrollTo(0, scrollDelta)
            } else {
                resultText?.scrollTo(0, 0)
            }
        }
    }

    fun appendText(str: String) {
        resultText?.append(str)
    }

    private fun onProxyConnected(proxy: SatelliteProxy) {
        try {
            mSatelliteProxy = proxy
            // evolutionCallback is never null here because initEvolution creates it before calling
            // connect.
            proxy.registerStatelliteCallback(mainExecutor, evolutionCallback!!)
            // If registration throws, connected stays false and this refresh is skipped, so the
            // controls keep their disconnected state.
            connected = true
            refreshControls()
            appendLog("initSatCom Successfully!")
        } catch (e: EvolutionException) {
            appendLog("initSatCom Failed! ex = " + e + ".code")
        }
    }

    private fun powerOff() {
        if (connected) {
            // Both power methods pass the same first argument, 1, and differ only in the enable
            // flag.
            mSatelliteProxy.setSatelliteEnable(1, false)
            appendLog("Power Off!")
        }
    }

    private fun powerOn() {
        if (connected) {
            mSatelliteProxy.setSatelliteEnable(1, true)
            appendLog("Power On!")
        }
    }

    /**
     * 255 is the initial invalid marker; any code other than 1, 2 or 255 yields an "Unexpected"
     * label.
     */
    private fun describeAudioAntennaType(type: Int) : String {
        return when(type) {
            1 -> { getString(R.string.audio_ant_speaker) }
            2 -> { getString(R.string.audio_ant_earpiece) }
            255 -> { "INVALID" }
            else -> { "Unexpected " + audioAntennaType }
        }
    }

    private fun getTimestamp(): String {
        val time = System.currentTimeMillis()
        val date = java.util.Date(time)
        // Only minutes and seconds are kept, so 14:05:09 becomes "05:09: " and stamps repeat every
        // hour.
        val format = java.text.SimpleDateFormat("mm:ss")
        return format.format(date) + ": "
    }

    private fun initEvolution() {
        logger.debug("Init Evolution")
        evolutionCallback = EvolutionCallback()
        try {
            evolutionConnector = EvolutionConnector(this)
            // The proxy arrives later through the lambda, so connected may still be false when the
            // next lines run.
            evolutionConnector!!.connect { proxy -> onProxyConnected(proxy) }
        } catch (e: EvolutionException) {
            appendLog("init EvolutionConnector Failed! ex = " + e + ".code")
        }

        // If the proxy has not arrived yet, this shows "Connect Exception" and disables the switch
        // until onProxyConnected refreshes again.
        refreshControls()
    }

    // usage of views

    private fun initViews() {
        logger.debug("Init View")
        audioSpeakerButton = findViewById(R.id.audio_spk_bt)
        audioSpeakerButton?.setOnClickListener { v -> onAudioSpeakerClick(v) }
        // Each antenna button starts disabled; only refreshControls enables them, once
        // radioAvailable is true.
        audioSpeakerButton?.isEnabled = false

        audioEarpieceButton = findViewById(R.id.audio_ep_bt)
        audioEarpieceButton?.setOnClickListener { v -> onAudioEarpieceClick(v) }
        audioEarpieceButton?.isEnabled = false

        rfSpeakerButton = findViewById(R.id.rf_spk_bt)
        rfSpeakerButton?.setOnClickListener { v -> onRfSpeakerClick(v) }
        rfSpeakerButton?.isEnabled = false

        rfEarBodyButton = findViewById(R.id.rf_ep_body_bt)
        rfEarBodyButton?.setOnClickListener { v -> onRfEarBodyClick(v) }
        rfEarBodyButton?.isEnabled = false

        rfEarHlButton = findViewById(R.id.rf_ep_hl_bt)
        rfEarHlButton?.setOnClickListener { v -> onRfEarHlClick(v) }
        rfEarHlButton?.isEnabled = false

        rfEarHrButton = findViewById(R.id.rf_ep_hr_bt)
        rfEarHrButton?.setOnClickListener { v -> onRfEarHrClick(v) }
        rfEarHrButton?.isEnabled = false

        radioSwitch = findViewById(R.id.radio_sw)
        radioSwitch?.setOnClickListener { v -> onRadioSwitchClick(v) }
        radioSwitch?.isChecked = false

        radioStateText = findViewById(R.id.radio_state_tv)
        audioTypeText = findViewById(R.id.audio_type_tv)
        rfTypeText = findViewById(R.id.rf_type_tv)
        rfAntText = findViewById(R.id.rf_ant_tv)
        resultText = findViewById(R.id.result_tv)
        // The movement method lets the user scroll the log by hand; appendLog also scrolls it
        // after each entry.
        resultText?.movementMethod = ScrollingMovementMethod()
        // set title
        setTitle(R.string.satellite_ant_test)
    }

    /**
     * Called from onAudioAntennaTypeChanged; it stores the code and shows its label.
     */
    fun setAudioAntennaType(type: Int) {
        audioAntennaType = type
        audioTypeText?.text = describeAudioAntennaType(type)
    }

    /**
     * Connected and available gives a green state with the switch checked; connected but
     * unavailable gives red and unchecked; not connected disables the switch and clears
     * radioAvailable.
     */
    private fun refreshControls() {
        if (connected) {
            radioSwitch?.isEnabled = true
            if (radioAvailable) {
                radioStateText?.text = "Available"
                radioStateText?.setTextColor(Color.GREEN)
                // Setting isChecked from code does not fire the click listener, so this never
                // calls powerOn or powerOff.
                radioSwitch?.isChecked = true
            } else {
                radioStateText?.text = "Not Available"
                radioStateText?.setTextColor(Color.RED)
                radioSwitch?.isChecked = false
            }
        } else {
            radioStateText?.text = "Connect Exception"
            radioStateText?.setTextColor(Color.RED)
            radioSwitch?.isChecked = false
            radioSwitch?.isEnabled = false
            // Cleared so the block below disables every antenna button while disconnected.
            radioAvailable = false
        }

        // Antenna buttons depend only on radioAvailable, which is false whenever the proxy is not
        // connected.
        if (radioAvailable) {
            audioSpeakerButton?.isEnabled = true
            audioEarpieceButton?.isEnabled = true

            rfSpeakerButton?.isEnabled = true
            rfEarBodyButton?.isEnabled = true
            rfEarHlButton?.isEnabled = true
            rfEarHrButton?.isEnabled = true
        } else {
            audioSpeakerButton?.isEnabled = false
            audioEarpieceButton?.isEnabled = false

            rfSpeakerButton?.isEnabled = false
            rfEarBodyButton?.isEnabled = false
            rfEarHlButton?.isEnabled = false
            rfEarHrButton?.isEnabled = false
        }
    }

    private inner class UiHandler(looper: Looper) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("UiHandler msg what: " + msg.what)
        }
    }

    /**
     * Registered with mainExecutor, so these callbacks run on the main thread and can touch the
     * views directly.
     */
    private inner class EvolutionCallback: SatelliteCallback(),
        SatelliteCallback.RadioStateChangedListener,
        SatelliteCallback.SignalStrengthChangedListener,
        SatelliteCallback.AudioAntennaTypeListener,
        SatelliteCallback.RfAntennaTypeListener {

        /**
         * Called when radio state changed
         * Related to [.registerStatelliteCallback]
         * @param isAvailable is available or not
         * @param isRefreshing is refreshing or not
         */
        override fun onRadioStateChanged(isAvailable: Boolean, isRefreshing: Boolean) {
            appendLog("Radio available " + isAvailable)
            // Refreshes only on a real change; every report is still logged.
            if (radioAvailable != isAvailable) {
                radioAvailable = isAvailable
                refreshControls()
            }
        }
        /**
         * Called when signal strength changed
         * Related to [.registerStatelliteCallback]
         * @param signal signal strength instance
         */
        override fun onSignalStrengthChanged(signal: SatelliteSignalStrength) {
            appendLog("Signal rssi " + signal.rssi + " snr " + signal.snr)
        }

        /**
         * Called when audio antenna type changed
         * Related to [.registerStatelliteCallback]
         * @param type audio antenna type
         */
        override fun onAudioAntennaTypeChanged(type: Int) {
            logger.debug("onAudioAntennaTypeChanged " + type)
            // Skips repeats; on a change it updates the outer field and label via the activity's
            // setAudioAntennaType.
            if (audioAntennaType != type) {
                this@SatcomAntTest.setAudioAntennaType(type)
            }
        }
    }
}
