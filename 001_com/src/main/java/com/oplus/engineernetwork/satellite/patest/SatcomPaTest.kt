/*
 * Runs a satellite PA transmit test screen. Four text fields feed integer channel, ADC, TX duty
 * and antenna values, and three buttons start a run, stop it, or ask for a TX ADC reading. Button
 * handlers call SatcomPresenter, and its results come back as Message codes to ViewHandler on the
 * main looper. The handler chains the steps: a power-up (502) or TX-off (506) during a run posts
 * code 5, which sends the TX settings; 504 turns TX on; 505 waits two seconds before code 3 asks
 * for the ADC; 507 shows the reading. The working flag, shared by the click paths and the handler,
 * decides whether 503 and 506 continue the run or tear down power and service.
 */
package com.oplus.engineernetwork.satellite.patest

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
import androidx.fragment.app.FragmentActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomPresenter
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatcomPaTest : FragmentActivity() {

    private var titleView: TextView? = null

    private var chanEdit: EditText? = null
    private var adcEdit: EditText? = null
    private var txdutyEdit: EditText? = null
    private var antEdit: EditText? = null

    private var statusView: TextView? = null
    private var adcView: TextView? = null

    private var paOnButton: Button? = null
    private var paOffButton: Button? = null
    private var getAdcButton: Button? = null

    private var handler: Handler? = null
    private var presenter: SatcomPresenter? = null

    private val logger: Logger = LoggerFactory.getLogger(
        SatcomPaTest::class.java
    )

    /**
     * These defaults match the text initView writes into the fields. The TextWatchers overwrite
     * them on every edit, so they hold the last parsed field contents rather than values read at
     * click time.
     */
    private var chan = 694
    private var adc = 36
    private var txduty = 1
    private var ant = 0
    /**
     * Set by a startWork call that passes valueCheck and cleared by stopWork or onDestroy. The
     * 502, 503 and 506 handlers read it to decide whether to continue the sequence or shut down.
     */
    private var working = false

    private fun initView() {
        logger.debug("initView")
        titleView = findViewById(R.id.big_title)
        titleView?.text = getString(R.string.satcom_patest_pa)

        chanEdit =
            findViewById(R.id.id_satcom_patest_chan_edit)
        adcEdit =
            findViewById(R.id.id_satcom_patest_adc_edit)
        txdutyEdit =
            findViewById(R.id.id_satcom_patest_txduty_edit)
        antEdit =
            findViewById(R.id.id_satcom_patest_ant_edit)

        statusView =
            findViewById(R.id.id_satcom_patest_status)
        adcView =
            findViewById(R.id.id_satcom_patest_adc)

        paOnButton =
            findViewById(R.id.id_satcom_patest_paon_button)
        paOffButton =
            findViewById(R.id.id_satcom_patest_paoff_button)
        getAdcButton =
            findViewById(R.id.id_satcom_patest_getadc_button)

        // These writes run before the watchers are attached, so they don't pass through the
        // listeners; the fields simply start equal to the field defaults.
        chanEdit?.setText("694")
        adcEdit?.setText("36")
        txdutyEdit?.setText("1")
        antEdit?.setText("0")
        statusView?.text = getString(R.string.satcom_power_off)
        adcView?.text = "0dbm"
        chanEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(editable: Editable) {
                val edit = chanEdit?.text.toString()
                logger.debug("id_satcom_patest_chan_edit change: $edit")
                // Any text that does not parse as an Int, such as an empty field or a lone minus
                // sign, becomes 0. For the channel, 0 then fails valueCheck (range 1..1388), while
                // 0 is accepted for the other three values.
                chan = edit.toIntOrNull() ?: 0
                logger.debug("mPaTestChan: $chan")
            }
        })
        adcEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(editable: Editable) {
                val edit = adcEdit?.text.toString()
                logger.debug("id_satcom_patest_adc_edit change: $edit")
                adc = edit.toIntOrNull() ?: 0
                logger.debug("mPaTestAdc: $adc")
            }
        })
        txdutyEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(editable: Editable) {
                val edit = txdutyEdit?.text.toString()
                logger.debug("id_satcom_patest_txduty_edit change: $edit")
                txduty = edit.toIntOrNull() ?: 0
                logger.debug("mPaTestTxduty: $txduty")
            }
        })
        antEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(editable: Editable) {
                val edit = antEdit?.text.toString()
                logger.debug("id_satcom_patest_ant_edit change: $edit")
                ant = edit.toIntOrNull() ?: 0
                logger.debug("mPaTestAnt: $ant")
            }
        })

        // Each listener passes the clicked view through, and the click methods ignore it.
        paOnButton?.setOnClickListener{ onPaOnClick(it) }
        paOffButton?.setOnClickListener{ onPaOffClick(it) }
        getAdcButton?.setOnClickListener{ onGetAdcClick(it) }
    }

    fun onPaOnClick(view: View?) {
        logger.debug("onClick mSatcomPAOnBt")
        startWork()
    }

    fun onPaOffClick(view: View?) {
        logger.debug("onClick mSatcomPAOffBt")
        stopWork()
    }

    fun onGetAdcClick(view: View?) {
        logger.debug("onClick mSatcomPAGetAdcBt")
        // Asks for a reading directly, outside the run sequence; the value appears when message
        // 507 arrives.
        presenter?.getTxAdc()
    }

    private fun startWork() {
        logger.debug("startWork init time chan:$chan adc:$adc txduty:$txduty ant:$ant")
        // working is set only once the values pass the check; from then on the 502 and 506
        // handlers treat a later power-up or TX-off as part of this run.
        var msg = valueCheck()
        // A non-empty result means a range failed, so the run is not started and working keeps its
        // previous value.
        if (msg != "") {
            statusView?.setText("Err:$msg")
            return
        }
        working = true

        // When the presenter is ready, the run starts by turning TX off, and the 506 reply sends
        // the settings while working is set; otherwise the 502 reply to the power-up does the
        // same.
        if(presenter?.isReady() != true) {
            //presenter未就绪则上电
            presenter?.powerOn()
            return
        }

        presenter?.setTxOff()
    }

    private fun stopWork() {
        logger.debug("stopWork")
        // Clicking off with no run in progress does nothing, so no powerOff is sent in that case.
        if (!working)
            return
        else
            working = false

        // When not ready, nothing is sent here. Because working is now false, a later 503 stops
        // the service and a later 506 powers off instead of resending settings.
        if (presenter?.isReady() == true)
            presenter?.powerOff()
    }

    /**
     * Returns an empty string when all four values are in range. Otherwise it returns the label
     * and allowed range of the first failing field only, checked in the order adc, chan, txduty,
     * ant. Example: adc 40 with chan 0 yields only the adc label followed by ",0~36".
     */
    fun valueCheck(): String {
        var msg: String = ""
        if (adc < 0 || adc >= 37) msg += getString(R.string.satcom_patest_adc) + ",0~36"
        else if (chan < 1 || chan >= 1389) msg += getString(R.string.satcom_patest_chan) + ",1~1388"
        else if (txduty < 0 || txduty >= 11) msg += getString(R.string.satcom_patest_txduty) + ",0~10"
        else if (ant < 0 || ant >= 2) msg += getString(R.string.satcom_patest_ant) + ",0~1"
        logger.debug("valueCheck chan:$chan adc:$adc txduty:$txduty ant:$ant")
        return msg;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_patest)
        logger.debug("onCreate")
        // The handler and presenter are built before initView, so presenter is already set by the
        // time any button can be clicked.
        handler = ViewHandler(this.mainLooper)
        presenter = SatcomPresenter(this, handler as ViewHandler)
        presenter?.init()

        initView()
    }

    override fun onDestroy() {
        working = false
        // Dropping pending messages, including a delayed code 3, stops the handler from calling
        // the presenter after it is cleared below.
        handler?.removeCallbacksAndMessages(null)
        presenter?.serviceStop()
        presenter = null
        super.onDestroy()
    }

    companion object {}
    inner class ViewHandler(looper: Looper) : Handler(looper) {

        /**
         * Codes 5 and 3 are posted by this handler to itself. The other codes reach it through the
         * handler passed to SatcomPresenter in onCreate.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug(
                "UI handleMessage msg.what: " + msg.what +
                    " map:" + presenter?.getMessageName(msg.what)
            )
            when (msg.what) {
                //satcom service被拉起
                502 -> {
                    statusView?.text = getString(R.string.satcom_power_on)
                    if (working) {
                        // handler is this same ViewHandler, so code 5 is queued back here and
                        // handled on a later pass of the looper rather than inside this call.
                        handler?.apply {
                            val m = obtainMessage(5)
                            sendMessage(m)
                        }
                    }
                }
                //satcom service被关闭
                503 -> {
                    statusView?.text = getString(R.string.satcom_power_off)
                    if (!working) {
                        presenter?.serviceStop()
                    }
                }
                //输出查询结果
                507 -> {
                    statusView?.text = getString(R.string.satcom_status_tx_get_adc_done)
                    logger.debug(
                        "UI handleMessage msg.what: " + msg.what + " " + msg.obj as String
                    )
                    // For 507, msg.obj is cast to String, and for 501 it is cast to Int; any other
                    // payload type throws ClassCastException.
                    adcView?.let { it.text = msg.obj as String + "dbm" }
                }
                501 -> {
                    statusView?.text = presenter?.getMessageName(msg.obj as Int)
                }
                5 -> {
                    // The values are sent as decimal strings of the last parsed fields, and the
                    // second argument is always empty here.
                    presenter?.setTxInfo(
                        chan.toString(),
                        "",
                        adc.toString(),
                        txduty.toString(),
                        ant.toString()
                    )
                }
                506 -> {
                    statusView?.text = getString(R.string.satcom_status_tx_off)
                    if (working) {
                        handler?.apply {
                            val m = obtainMessage(5)
                            sendMessage(m)
                        }
                    } else {
                        // With no run active, a TX-off result leads to power-off, and the later
                        // 503 then stops the service.
                        presenter?.powerOff()
                    }
                }
                504 -> {
                    statusView?.text = getString(R.string.satcom_status_tx_oning)
                    presenter?.setTxOn()
                }
                505 -> {
                    //给芯片一些反应时间
                    statusView?.text = getString(R.string.satcom_status_tx_wait_get_adc)
                    handler?.apply {
                        //获取ADC
                        val m = obtainMessage(3)
                        // The 2000 ms delay gives the chip time to respond; onDestroy removes the
                        // pending message if the screen closes first.
                        sendMessageDelayed(m, 2000)
                    }
                }
                3 -> {
                    presenter?.getTxAdc()
                }
                else -> {}
            }
        }
    }
}
