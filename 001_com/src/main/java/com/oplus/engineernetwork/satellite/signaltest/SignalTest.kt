/*
 * Shows live satellite signal strength and service values and can toggle a floating overlay that
 * mirrors them. onCreate creates ViewHandler on the main looper, registers with
 * SatcomEvolutionFwkProxyModel, then builds the views. Each listener callback wraps its value in a
 * Message for ViewHandler, which updates the text views or records rfType and antennaType. The
 * latest signal and service objects are also kept in public fields, and EVENT_UPDATE_FLOAT_VIEW
 * hands these to the float frame. The float button shows the frame and posts one update, or
 * removes it and drops any queued updates.
 */
package com.oplus.engineernetwork.satellite.signaltest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomEvolutionFwkProxyModel
import com.oplus.engineernetwork.satellite.common.SatcomEvolutionRadioStateChangeListener
import com.oplus.evolution.SatelliteServiceState
import com.oplus.evolution.SatelliteSignalStrength
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import com.tencent.shadow.core.runtime.ShadowActivity

class SignalTest : ShadowActivity(), SatcomEvolutionRadioStateChangeListener {
    private val logger: Logger = LoggerFactory.getLogger(SignalTest::class.java)

    private var titleView: TextView? = null

    private var stateView: TextView? = null
    private var rssiView: TextView? = null
    private var snrView: TextView? = null
    private var arfcnView: TextView? = null
    private var  floatButton: Button? = null
    private var floatFrame: SignalTestFloatFrame? = null

    var handler: ViewHandler? = null
    private lateinit var proxyModel: SatcomEvolutionFwkProxyModel

    var signalStrength: SatelliteSignalStrength? = null
    var serviceState: SatelliteServiceState? = null
    private var rfType: Int = 0
    private var antennaType: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_signal_test)
        // Must come before initViews, which passes handler!! to SignalTestFloatFrame.obtain; in
        // the other order that call would throw.
        handler = ViewHandler(getMainLooper())
        proxyModel = SatcomEvolutionFwkProxyModel( this, getMainLooper() )
        // Callbacks may arrive before initViews finishes; ViewHandler uses safe calls, so updates
        // for views not yet found are skipped.
        proxyModel.addListener(this)
        initViews()
    }

    override fun onDestroy() {
        logger.debug("onDestroy")
        // A shown float frame keeps refreshing from this screen's latest values after it closes.
        if (floatFrame?.shown != true) {
            proxyModel.removeListener(this)
        }
        super.onDestroy()
    }

    private fun onFloatButtonClick(view: View) {
        logger.debug("id_signaltest_show_float_window_button")
        // Showing posts a single EVENT_UPDATE_FLOAT_VIEW, which fills the frame with the values
        // held at that moment.
        if (!floatFrame?.shown!!) {
            floatFrame?.showFloatFrame()
            floatFrame?.shown = true
            val msg: Message? = handler?.obtainMessage(EVENT_UPDATE_FLOAT_VIEW)
            handler?.sendMessage(msg!!)
        } else {
            floatFrame?.removeFloatFrame()
            floatFrame?.shown = false
            // Clears any queued frame updates so a pending message does not refresh a frame that
            // was just removed.
            handler?.removeMessages(EVENT_UPDATE_FLOAT_VIEW)
        }

    }


    fun initViews() {
        titleView = findViewById(R.id.big_title)
        titleView?.setText(getString(R.string.satellite_signal_test))
        stateView = findViewById(R.id.id_value_signal_state)
        rssiView = findViewById(R.id.id_value_signal_rssi)
        snrView = findViewById(R.id.id_value_signal_snr)
        arfcnView = findViewById(R.id.id_value_signal_arfcn)

        floatFrame = SignalTestFloatFrame.obtain(this, handler!!)
        floatButton = findViewById(R.id.id_signaltest_show_float_window_button)
        floatButton?.setOnClickListener { view -> onFloatButtonClick(view) }
    }

    override fun onSignalStrengthChanged(ss: SatelliteSignalStrength) {
        logger.debug("onSignalStrengthChanged")
        // The object travels in msg.obj for the text views, and it is also stored in the field for
        // later float-frame updates.
        val msg: Message? = handler?.obtainMessage(EVENT_ON_SIGNAL_STRENGTH_CHANGE)
        msg?.obj = ss
        handler?.sendMessage(msg!!)
        signalStrength = ss
    }

    override fun onServiceStateChanged(ss: SatelliteServiceState) {
        logger.debug("onSerivceStateChanged")
        val msg: Message? = handler?.obtainMessage(EVENT_ON_SERVICE_STATE_CHANGE)
        msg?.obj = ss
        handler?.sendMessage(msg!!)
        serviceState = ss
    }

    override fun onAudioAntennaTypeChanged(type: Int) {
        logger.debug("onSerivceStateChanged type: $type")
        // The type goes under the "type" key and ViewHandler stores it in rfType, not in
        // antennaType.
        val msg: Message? = handler?.obtainMessage(EVENT_ON_RF_TYPE_CHANGE)
        val bundle = Bundle()
        bundle.putInt("type", type)
        msg?.setData(bundle)
        handler?.sendMessage(msg!!)
    }


    inner class ViewHandler(looper: Looper): Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                EVENT_ON_SIGNAL_STRENGTH_CHANGE -> {
                    logger.debug("EVENT_ON_SIGNAL_STRENGTH_CHANGE" )
                    val ss = msg.obj as SatelliteSignalStrength
                    // The level is followed by the grid unit string; level 3 shows as "3 " plus
                    // that string.
                    stateView?.setText(ss.level.toString() + " " + getString(R.string.satellite_signal_state_grid))
                    rssiView?.setText(ss.rssi.toString())
                    snrView?.setText(ss.snr.toString())
                }
                EVENT_ON_SERVICE_STATE_CHANGE -> {
                    val ss = msg.obj as SatelliteServiceState
                    arfcnView?.setText(ss.arfcn.toString())
                }
                EVENT_ON_RF_TYPE_CHANGE -> {
                    logger.debug("EVENT_ON_RF_TYPE_CHANGE")
                    val type = msg.getData().getInt("type")
                    rfType = type
                }
                EVENT_ON_RF_ANTENNA_CHANGE -> {
                    logger.debug("EVENT_ON_RF_ANTENNA_CHANGE")
                    // getInt returns 0 when the bundle has no "ant" key.
                    val ant = msg.getData().getInt("ant")
                    antennaType = ant
                }
                EVENT_UPDATE_FLOAT_VIEW -> {
                    logger.debug("EVENT_UPDATE_FLOAT_VIEW")
                    // Sends the latest stored values; the signal and service values are null until
                    // their first callback arrives.
                    floatFrame?.updateFloatView(signalStrength, serviceState, rfType, antennaType)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Message codes for ViewHandler; the float frame also holds this handler, so the codes must
     * stay distinct for the when dispatch to route them correctly.
     */
    companion object{
        const val EVENT_ON_SIGNAL_STRENGTH_CHANGE: Int = 1
        const val EVENT_ON_SERVICE_STATE_CHANGE: Int = 2
        const val EVENT_UPDATE_FLOAT_VIEW: Int = 3
        const val EVENT_ON_RF_TYPE_CHANGE: Int = 4
        const val EVENT_ON_RF_ANTENNA_CHANGE: Int = 5
    }
}
