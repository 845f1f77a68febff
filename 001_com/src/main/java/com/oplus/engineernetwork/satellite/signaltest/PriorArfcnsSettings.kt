/*
 * Boots the satellite radio and then lets the user submit the ARFCN input text. onCreate calls
 * initEvolution, which builds the radio callback and connects an EvolutionConnector. On connect,
 * onEvolutionConnected stores the proxy, registers the callback on the main executor and asks for
 * the satellite to be enabled. RadioStateCallback sets radioReady and the status text. A click
 * goes ahead only when radioReady is true; it passes the text and a what=100 Message from
 * ViewHandler to SatcomReflectionUtil. ViewHandler shows success only if that message is
 * delivered. onDestroy unregisters the callback only when a proxy was stored.
 */
package com.oplus.engineernetwork.satellite.signaltest

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomReflectionUtil
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import com.tencent.shadow.core.runtime.ShadowActivity

class PriorArfcnsSettings : ShadowActivity() {
    private val logger: Logger = LoggerFactory.getLogger(PriorArfcnsSettings::class.java)
    private var titleView: TextView? = null
    private var setButton: Button? = null
    private var arfcnsInput: EditText? = null
    private var resultView: TextView? = null
    private var radioReady: Boolean = false

    private lateinit var satelliteProxy: SatelliteProxy
    private var connector: EvolutionConnector? = null
    private lateinit var radioCallback: RadioStateCallback

    private lateinit var handler: ViewHandler

    /**
     * Acts only on what=100, the code used for the result Message built in onSetButtonClick.
     */
    inner class ViewHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                resultView?.setText(getString(R.string.set_success))
            }
        }
    }

    inner class RadioStateCallback: SatelliteCallback(), SatelliteCallback.RadioStateChangedListener {
        override fun onRadioStateChanged(avalible: Boolean, refresh: Boolean) {
            logger.debug("onRadioStateChanged: " + avalible +  ", " + refresh)
            // onSetButtonClick reads this flag as its gate; it is true only while the last report
            // said the radio is available.
            radioReady = avalible
            if (radioReady) {
                resultView?.setText(getString(R.string.satcom_bootup_success))
                resultView?.setTextColor(Color.GREEN)
            } else {
                resultView?.setText(getString(R.string.satcom_bootup_ongoing))
            }
        }
    }


    private fun onEvolutionConnected(satelliteProxy: SatelliteProxy) {
        try {
            // The lateinit proxy is assigned only here; if no connection is made, setPriorArfcns
            // cannot use it and onDestroy skips unregistering.
            this.satelliteProxy = satelliteProxy
            // The callback is registered before enabling is requested, so state reports that
            // follow the request have a listener.
            satelliteProxy.registerStatelliteCallback(mainExecutor, radioCallback)
            satelliteProxy.setSatelliteEnable(1, true)
        } catch (e: EvolutionException) {
            logger.error("initEvolution ex = " + e.code)
        }

    }
    private fun onSetButtonClick(view: View) {
        // radioReady can only become true through the callback, which is registered after
        // satelliteProxy is assigned, so passing this check means the proxy is set.
        if (!radioReady) {
            Toast.makeText(this, getString(R.string.wait_for_satcom_bootup), Toast.LENGTH_SHORT).show()
        } else {
            val result: Message = handler.obtainMessage(100)
            // The raw text goes through unparsed; the reflection helper receives it as one string.
            setPriorArfcns(arfcnsInput?.getText().toString(), result)
        }

    }

    private fun initEvolution() {
        // Must be created before connect, because onEvolutionConnected registers this instance.
        radioCallback = RadioStateCallback()

        try {
            connector = EvolutionConnector(this)
            connector!!.connect {
                    satelliteProxy -> onEvolutionConnected(satelliteProxy) }
        } catch (e: EvolutionException) {
            logger.error("initEvolution EvolutionConnector ex= " + e.code)
        }
    }

    /**
     * It does not check radioReady itself; if it is called before a connection, reading the
     * lateinit satelliteProxy throws UninitializedPropertyAccessException.
     */
    fun setPriorArfcns(arfcns: String, result: Message) {
        logger.debug("setPriorArfcns arfcns: " + arfcns)
        SatcomReflectionUtil.requestSetPriorArfcns( satelliteProxy, arfcns, result )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_prior_arfcns_settings)
        initEvolution()
        // The handler is needed only when the button is clicked, and the listener is attached
        // further down, so a click cannot find it unset.
        handler = ViewHandler(getMainLooper())

        titleView = findViewById(R.id.big_title)
        titleView?.setText(getString(R.string.arfcn_settings))
        setButton = findViewById(R.id.id_satcom_arfcns_set_button)
        arfcnsInput = findViewById(R.id.id_satcom_arfcns_val)
        resultView = findViewById(R.id.id_satcom_arfcns_result_val)
        // This text stays until RadioStateCallback reports a state.
        resultView?.setText(getString(R.string.satcom_bootup_ongoing))
        setButton?.setOnClickListener({ view -> onSetButtonClick(view) })

    }

    override fun onDestroy() {
        logger.debug("onDestroy")
        if (::satelliteProxy.isInitialized) {
            satelliteProxy.unregisterSatelliteCallback()
        }
        super.onDestroy()
    }
}
