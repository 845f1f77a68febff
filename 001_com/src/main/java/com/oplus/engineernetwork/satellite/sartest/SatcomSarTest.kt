/*
 * Provides a screen for writing and reading a satellite SAR DSI value. The set button parses the
 * text field and passes the number through SatcomSarTestPresenter to its model, along with a
 * Message addressed to UiHandler. The get button passes only a Message. Replies arrive on the main
 * looper, where UiHandler shows a toast and, after a read, copies arg1 into the text field.
 */
package com.oplus.engineernetwork.satellite.sartest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.oplus.engineernetwork.satellite.R
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatcomSarTest : AppCompatActivity() {
    private val logger: Logger = LoggerFactory.getLogger(SatcomSarTest::class.java)
    /**
     * Both are assigned in onCreate before either click listener can fire, which the non-null
     * assertions on obtainMessage rely on.
     */
    private var uiHandler: UiHandler? = null
    private var presenter: SatcomSarTestPresenter? = null

    private var editText: EditText? = null
    private var setButton: Button? = null
    private var getButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_sar_test)
        logger.debug("SatcomSarTest onCreate")
        savedInstanceState?.let {
            logger.debug("onCreate bundle: {}", it)
        }
        // Bound to the main looper so replies posted by the model run handleMessage on the UI
        // thread, where toasts and setText are allowed.
        uiHandler = UiHandler(mainLooper)
        presenter = SatcomSarTestPresenter(this)
        logger.debug("Init View")
        editText = findViewById(R.id.dsi_state_et)
        setButton = findViewById(R.id.dsi_state_set_bt)
        setButton?.setOnClickListener {
            logger.debug("onClick id_dsi_state_set_bt")
            val stateStr = editText?.text.toString()
            logger.debug("id_satcom_sar_DSI_state change: $stateStr")
            // Empty or non-numeric text such as "" or "abc" is sent as 0 rather than rejected;
            // "12" gives 12.
            val state = stateStr.toIntOrNull() ?: 0
            if (presenter != null) {
                logger.debug("mPresenter is not null")
                // The model posts this same message back after writing, so its arrival only
                // signals that the set call returned.
                presenter?.setSatcomSarDsi(state, this@SatcomSarTest.uiHandler?.obtainMessage(EVENT_SAR_DSI_STATE_DONE)!!)
            } else {
                logger.debug("mPresenter is null")
            }
        }

        getButton = findViewById(R.id.dsi_state_get_bt)
        getButton?.setOnClickListener {
            logger.debug("onClick id_dsi_state_get_bt")
            presenter?.getSatcomSarDsi(this@SatcomSarTest.uiHandler?.obtainMessage(EVENT_GET_SAR_DSI_STATE_DONE)!!)
        }

        this.setTitle(R.string.satellite_sar_test)
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume")
    }

    inner class UiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("UiHandler msg what: ${msg.what}")
            when (msg.what) {
                EVENT_SAR_DSI_STATE_DONE -> {
                    Toast.makeText(this@SatcomSarTest, "Set sar dsi state success!", Toast.LENGTH_SHORT).show()
                }
                EVENT_GET_SAR_DSI_STATE_DONE -> {
                    Toast.makeText(this@SatcomSarTest, "Get sar dsi state success!", Toast.LENGTH_SHORT).show()
                    logger.debug("EVENT_GET_SAR_DSI_STATE_DONE")
                    // The model puts the value it read into arg1 of a new message with the same
                    // what, and sets arg2 to 0.
                    val dsi = msg.arg1
                    logger.debug("dsi = : $dsi")
                    editText?.setText("$dsi")
                }
            }
        }
    }

    companion object {
        private const val EVENT_SAR_DSI_STATE_DONE = 1
        private const val EVENT_GET_SAR_DSI_STATE_DONE = 2
    }
}
