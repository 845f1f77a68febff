/*
 * Lets a user send a cell-lock AT command for a typed ARFCN to the satellite modem. On create, the
 * activity sets up its views and a main-looper handler, then connects through EvolutionConnector.
 * Once the proxy arrives, it registers a radio-state callback and enables the satellite. The
 * callback keeps radioOn and the status text current, and a text watcher mirrors the input into
 * arfcn. A click checks both values, then sends the command as raw bytes with a handler message
 * for the reply. onDestroy unregisters the callback only if a proxy was ever received.
 */
package com.oplus.engineernetwork.satellite.celllock

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomReflectionUtil
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.tencent.shadow.core.common.LoggerFactory

class SatcomCelllockRPC: FragmentActivity() {
    private val logger = LoggerFactory.getLogger(SatcomCelllockRPC::class.java)

    private lateinit var evolutionConnector: EvolutionConnector
    private lateinit var satelliteProxy: SatelliteProxy
    private lateinit var radioCallback: RadioStateCallback
    /**
     * Set only by RadioStateCallback; because that callback is registered after satelliteProxy is
     * assigned, a true value also means the proxy is usable.
     */
    private var radioOn = false
    /**
     * Holds the input field text verbatim, with no trimming or numeric check; it starts empty
     * until the user types.
     */
    private var arfcn = ""
    private var celllockButton: Button? = null
    private var arfcnInput: EditText? = null
    private var radioStateTv: TextView? = null

    private fun initEvolution() {
        logger.debug("initEvolution")
        // Must be created before connect, since the ready lambda registers it; otherwise reading
        // the lateinit field would throw.
        radioCallback = RadioStateCallback()
        try {
            evolutionConnector = EvolutionConnector(this)
            evolutionConnector.connect { proxy -> onSatelliteProxyReady(proxy) }
        } catch (e: EvolutionException) {
            logger.error("initEvolution EvolutionConnector ex= ${e.code}")
        }
    }

    private fun onSatelliteProxyReady(proxy: SatelliteProxy) {
        try {
            satelliteProxy = proxy
            // Passing mainExecutor delivers radio-state changes on the UI thread, so the callback
            // can touch views directly.
            satelliteProxy.registerStatelliteCallback(mainExecutor, radioCallback)
            satelliteProxy.setSatelliteEnable(1, true)
        } catch (e: EvolutionException) {
            logger.error("initEvolution ex = ${e.code}")
        }
    }

    private fun onCelllockClick(v: View) {
        logger.debug("onClick celllockBt")
        // This guard also keeps the lateinit satelliteProxy from being read before the connection
        // has delivered it.
        if (!radioOn) {
            Toast.makeText(this, "Please wait for radio on!", Toast.LENGTH_SHORT).show()
            return
        }

        if (arfcn == "") {
            Toast.makeText(this, "Please input arfcn!", Toast.LENGTH_SHORT).show()
            return
        }

        // For example, input 12345 gives the command AT^CELLLOCK=12345, which is sent as its UTF-8
        // bytes.
        val request = "AT^CELLLOCK=$arfcn"
        Toast.makeText(this, "Setting \"$request\"", Toast.LENGTH_SHORT).show()
        val bytesCmd = request.toByteArray(Charsets.UTF_8)
        // The message targets uiHandler with EVT_SET_ARCN_RSP, so the modem's reply is routed back
        // to UiHandler on the main looper.
        val msg = uiHandler?.obtainMessage(EVT_SET_ARCN_RSP)
        SatcomReflectionUtil.sendRawRequest(satelliteProxy, bytesCmd, msg)
    }

    inner class RadioStateCallback: SatelliteCallback(), SatelliteCallback.RadioStateChangedListener {
        override fun onRadioStateChanged(available: Boolean, refresh: Boolean) {
            logger.debug("onRadioStateChanged: $available, $refresh")
            radioOn = available
            if (radioOn) {
                radioStateTv?.text = "Radio On"
                radioStateTv?.setTextColor(getColor(R.color.coui_color_primary_text_green))
            } else {
                radioStateTv?.text = "Radio Off"
            }
        }
    }

    private var uiHandler: UiHandler? = null
    inner class UiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The reply is only logged; its contents are not parsed or shown to the user.
            when(msg.what) {
                EVT_SET_ARCN_RSP -> logger.debug("EVT_SET_ARCN_RSP")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_celllock)

        // Created before any click can happen, so onCelllockClick can obtain its reply message
        // from it.
        uiHandler = UiHandler(mainLooper)
        initEvolution()

        radioStateTv = findViewById(R.id.id_satcom_celllock_radiostate_tv)
        radioStateTv?.text = "Radio Off"

        arfcnInput = findViewById(R.id.id_satcom_celllock_et)
        arfcnInput?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                arfcn = arfcnInput?.text.toString()
                logger.debug("celllockStatusEt change: $arfcn")
            }

        })

        celllockButton = findViewById(R.id.id_satcom_celllock_bt)
        celllockButton?.setOnClickListener {
            onCelllockClick(it)
        }
    }

    override fun onDestroy() {
        logger.debug("onDestroy")
        // The connection may have failed or not yet finished, leaving the proxy unset; this check
        // avoids an uninitialized-property exception.
        if (::satelliteProxy.isInitialized) {
            satelliteProxy.unregisterSatelliteCallback()
        }
        super.onDestroy()
    }

    companion object {
        // Message id for the response to the cell lock request
        private const val EVT_SET_ARCN_RSP = 100
    }
}
