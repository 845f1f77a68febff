/*
 * Runs a satellite transmit/receive aging test as an activity. It takes a mode from a JSON intent
 * extra and builds a SatcomAgingTxRxTestCase, and the user can edit the cycle count, the TX-on
 * time and the channel interval. One main-looper handler carries both the command codes 1..7 sent
 * to the presenter and the result codes 501..507 reported back. Each cycle powers on, sets up each
 * channel in turn, turns TX on, reads the ADC and turns TX off, then powers off and starts the
 * next cycle or finishes. Every step is added as a row in the record fragment.
 */
package com.oplus.engineernetwork.satellite.aging.agingtxrx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomPresenter
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTRecord
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTestRecordFragment
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import org.json.JSONException
import org.json.JSONObject

class SatcomAgingTxRx : FragmentActivity() {

    private val logger = LoggerFactory.getLogger(SatcomAgingTxRx::class.java)
    /**
     * Non-null only when the activity was launched with the aging setting extra; it enables
     * auto-start in onResume, the moving layout and the result returned by finishWithResult.
     */
    private var agingItemSetting: String? = null
    /**
     * Stays "DEFAULT" when there is no extra or when its JSON fails to parse.
     */
    private var agingMode = "DEFAULT"
    /**
     * Changes only from PASS to FAIL, through a 501 result or an out-of-range ADC reading; nothing
     * here resets it.
     */
    private var testResult = "PASS"

    // UI Components
    private var titleView: TextView? = null
    private var timesEdit: EditText? = null
    private var txOnTimeEdit: EditText? = null
    private var chanIntervalEdit: EditText? = null
    private var startButton: Button? = null
    private var stopButton: Button? = null
    private var rootView: RelativeLayout? = null
    private var recordFragment: SatcomAgingTestRecordFragment? = null

    // Timing Variables
    private var testTimes = 0
    /**
     * Held in milliseconds, while the edit fields show seconds; the watchers multiply by 1000.
     */
    private var txOnTime = 0
    private var chanIntervalTime = 0
    /**
     * Comes only from the test case's rxTimeoutMs and is written back unchanged, because no field
     * edits it.
     */
    private var nextTime = 0

    // Control Flags
    private var running = false
    private var started = false
    /**
     * Zero-based number of the current cycle; chanIndex is the zero-based position in
     * testCase.channels.
     */
    private var cycleIndex = 0

    private var chanIndex = 0

    // Handlers
    private var workHandler: Handler? = null
    private var presenter: SatcomPresenter? = null
    private var testCase: SatcomAgingTxRxTestCase? = null

    /**
     * Moves the whole root layout once a second, and each tick schedules the next one first.
     * Starting from 0/0, ten ticks reach topMargin 900 and leftMargin 150, which then resets both
     * margins to 0, so the movement repeats every ten seconds.
     */
    private val moveHandler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            this.sendEmptyMessageDelayed(100, 1000)
            val relativeLayout = rootView
            val layoutParams = relativeLayout?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin += 90
            val topMargin = layoutParams.topMargin
            layoutParams.leftMargin += 15
            if (topMargin >= 900) {
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 0
            }
            logger.info("moveHandler:topMargin:" + layoutParams.topMargin + ",leftMargin:" + layoutParams.leftMargin)
            rootView?.layoutParams = layoutParams
        }
    }

    /**
     * Routes codes 1..7 to handleWorkMessage and codes 501..507 to handleResultMessage; any other
     * code is only logged.
     */
    inner class ViewHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("UI handleMessage msg.what: " + msg.what + " map:" + presenter?.getMessageName(msg.what))
            // 1..7 are commands to the presenter, 501..507 are results reported by it
            when (msg.what) {
                in 1..7 -> handleWorkMessage(msg)
                in 501..507 -> handleResultMessage(msg)
                else -> {}
            }
        }
    }

    /**
     * Binds the views, attaches watchers that parse the edits into the timing fields, then shows
     * the loaded values. setText fires the watchers, so each value goes back through parsing: a
     * txOnTime of 1500 ms shows as "1" and becomes 1000.
     */
    private fun initView() {
        logger.debug("initView")
        titleView = findViewById<View>(R.id.big_title) as TextView
        titleView?.text = getString(R.string.satecom_aging_txrx)
        timesEdit = findViewById<EditText>(R.id.id_satcom_aging_txrx_times_edit)
        txOnTimeEdit = findViewById<EditText>(R.id.id_satcom_aging_chan_tx_on_time_edit)
        chanIntervalEdit =
            findViewById<EditText>(R.id.id_satcom_aging_chan_interval_time_edit)
        startButton = findViewById<View>(R.id.id_satcom_aging_txrx_start_button) as Button
        stopButton = findViewById<View>(R.id.id_satcom_aging_txrx_stop_button) as Button

        timesEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val s = timesEdit?.text.toString()
                logger.debug("id_satcom_aging_times_edit change: $s")
                // Empty or non-numeric text gives 0.
                testTimes = s.toIntOrNull() ?: 0
                logger.debug("mNeedTestTime: $testTimes")
            }
        })


        txOnTimeEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val s = txOnTimeEdit?.text.toString()
                logger.debug("id_satcom_aging_chan_tx_on_time_edit change: $s")
                txOnTime = (s.toIntOrNull() ?: 0) * 1000
                logger.debug("mTxOnTime: $txOnTime")
            }
        })

        chanIntervalEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val s = chanIntervalEdit?.text.toString()
                logger.debug("id_satcom_aging_chan_interval_time_edit change: $s")
                chanIntervalTime = (s.toIntOrNull() ?: 0) * 1000
                logger.debug("mChanIntervalTime: $chanIntervalTime")
            }
        })

        startButton?.setOnClickListener(View.OnClickListener { v: View -> onStartClick(v) })

        stopButton?.setOnClickListener(View.OnClickListener { v: View -> onStopClick(v) })

        recordFragment = SatcomAgingTestRecordFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.id_satcom_aging_txrx_testrecord_container, recordFragment!!)
            .commit()
        // This runs after the watchers are attached, so the fields, the edits and the fields
        // round-trip in seconds.
        timesEdit?.setText(testTimes.toString())
        txOnTimeEdit?.setText((txOnTime / 1000).toString())
        chanIntervalEdit?.setText((chanIntervalTime / 1000).toString())
    }

    private fun onStartClick(v: View?) {
        logger.debug("onClick id_satcom_aging_bootup_start_button")
        startWork()
    }

    private fun onStopClick(v: View?) {
        logger.debug("onClick id_satcom_aging_bootup_start_button")
        stopWork()
    }

    /**
     * Does nothing if a run is already started. It copies the edited values into the test case,
     * locks the inputs and sends power-on (6). In aging mode it replaces the whole content view
     * with the moving layout and starts the movement ticks.
     */
    private fun startWork() {
        logger.debug("startWork")
        if (started) {
            return
        }
        started = true
        // Resets cycleIndex and chanIndex, so every start begins at cycle 0, channel 0.
        updateTestCase()
        timesEdit?.isEnabled = false
        txOnTimeEdit?.isEnabled = false
        chanIntervalEdit?.isEnabled = false
        startButton?.isEnabled = false
        stopButton?.isEnabled = true
        running = true
        // power on
        workHandler?.sendEmptyMessage(6)
        if (agingItemSetting != null) {
            setContentView(R.layout.activity_satcom_aging_moving)
            rootView = findViewById<RelativeLayout>(R.id.rootView)
            moveHandler.sendEmptyMessageDelayed(100, 1000)
        }
    }

    /**
     * Clears started before anything else, so a 503 or 506 that arrives later returns early; a
     * late 503 still logs its power-off row.
     */
    private fun stopWork() {
        logger.debug("stopWork")
        if (!started) {
            return
        }
        started = false
        running = false
        // Drops the pending power-on, channel setup, ADC read, TX-off and power-off commands, so
        // no delayed step fires after Stop.
        for (what in listOf(2, 3, 5, 6, 7)) workHandler?.removeMessages(what)
        timesEdit?.isEnabled = true
        txOnTimeEdit?.isEnabled = true
        chanIntervalEdit?.isEnabled = true
        startButton?.isEnabled = true
        stopButton?.isEnabled = false
        // Powers off only when the presenter reports ready.
        if (presenter != null) {
            if (presenter!!.isReady()) {
                presenter?.powerOff()
            }
        }
    }

    /**
     * Acts only in aging mode: it stops the run, puts the result in the
     * "satcom_txrx_aging_test_result" extra with RESULT_OK and finishes the activity.
     */
    fun finishWithResult(result: String) {
        if (agingItemSetting != null) {
            stopWork()
            val intent = Intent()
            intent.putExtra("satcom_txrx_aging_test_result", result)
            setResult(Activity.RESULT_OK, intent)
            finish()
            logger.debug("finishAndSendResult:$result")
        }
    }

    /**
     * Maps the test case's fields crosswise: retryCount to testTimes, intervalMs to txOnTime,
     * txTimeoutMs to chanIntervalTime and rxTimeoutMs to nextTime; updateTestCase writes them back
     * in the same pairing.
     */
    fun loadTestCase() {
        testCase = SatcomAgingTxRxTestCase(agingMode)
        testTimes = testCase!!.retryCount
        txOnTime = testCase!!.intervalMs
        chanIntervalTime = testCase!!.txTimeoutMs
        nextTime = testCase!!.rxTimeoutMs
    }

    fun handleWorkMessage(msg: Message) {
        when (msg.what) {
            5 -> {
                // Logs a row naming the channel index, its channel number and its modulation value
                // (labelled adc), then sends that channel's TX parameters.
                val info = testCase?.channels?.get(chanIndex)
                val idStr = "id:" + chanIndex + " chan:" + info?.channelNo + " adc:" + info?.modulation
                recordFragment?.addRecord(SatcomAgingTRecord(cycleIndex.toString(), idStr, "PASS"))
                presenter?.setTxInfo(
                    info?.channelNo!!,
                    info.bandwidth!!,
                    info.modulation!!,
                    info.powerLevel!!,
                    info.gain!!
                )
            }

            6 -> presenter?.powerOn()
            3 -> presenter?.getTxAdc()
            2 -> presenter?.setTxOff()
            7 -> presenter?.powerOff()
        }
    }

    fun handleResultMessage(msg: Message) {
        when (msg.what) {
            // powered on
            502 -> {
                recordFragment?.addRecord(
                    SatcomAgingTRecord(
                        cycleIndex.toString(),
                        getString(R.string.satcom_power_on),
                        "PASS"
                    )
                )
                // Continues to channel setup only while running, so after a failure the sequence
                // stops at the next power-on.
                if (running) workHandler?.sendMessage(workHandler?.obtainMessage(5)!!)
            }

            // current channel done: go to the next channel or power off
            506 -> {
                if (!started) return
                // With 3 channels, indices 0 and 1 advance after a txTimeoutMs delay (the channel
                // interval); index 2 sends power-off (7) instead.
                if (chanIndex < testCase?.channels?.size!! - 1) {
                    chanIndex++
                    workHandler?.sendMessageDelayed(
                        workHandler?.obtainMessage(5)!!,
                        testCase!!.txTimeoutMs.toLong()
                    )
                } else workHandler?.sendEmptyMessage(7)
            }

            504 -> if (started) presenter?.setTxOn()

            // powered off: start the next cycle or finish
            503 -> {
                recordFragment?.addRecord(
                    SatcomAgingTRecord(
                        cycleIndex.toString(),
                        getString(R.string.satcom_power_off),
                        "PASS"
                    )
                )
                chanIndex = 0
                if (!started) return
                // With retryCount 2, cycle 0's power-off starts cycle 1 and cycle 1's finishes the
                // run; a retryCount of 0 or 1 finishes after the first cycle.
                if (cycleIndex < testCase!!.retryCount - 1) {
                    cycleIndex++
                    workHandler?.sendEmptyMessage(6)
                } else {
                    running = false
                    // Outside aging mode this does nothing, so started stays true and the inputs
                    // stay locked until Stop is pressed.
                    finishWithResult(testResult)
                    recordFragment?.addRecord(
                        SatcomAgingTRecord(
                            cycleIndex.toString(),
                            getString(R.string.satcom_aging_test_done),
                            testResult
                        )
                    )
                }
            }

            // tx on
            505 -> {
                recordFragment?.addRecord(
                    SatcomAgingTRecord(
                        cycleIndex.toString(),
                        getString(R.string.satecom_aging_txon) + ":" + txOnTime / 1000 + "s",
                        "PASS"
                    )
                )
                // Schedules the ADC read at 2000 ms and TX-off after intervalMs, the TX-on time;
                // if the TX-on time is under 2 s, TX-off is queued first.
                workHandler?.sendMessageDelayed(
                    workHandler?.obtainMessage(3)!!,
                    2000
                )
                workHandler?.sendMessageDelayed(
                    workHandler?.obtainMessage(2)!!,
                    testCase!!.intervalMs.toLong()
                )
            }

            // failure
            501 -> {
                // msg.obj carries the failing code, which the presenter turns into a name for the
                // row.
                running = false
                testResult = "FAIL"
                recordFragment?.addRecord(
                    SatcomAgingTRecord(
                        cycleIndex.toString(),
                        "fail in:" + (if (presenter == null) null else presenter!!.getMessageName(
                            msg.obj as Int
                        )),
                        testResult
                    )
                )
            }

            // tx adc value, must be within 3 of the expected value
            507 -> {
                // The reading must lie within 3 of the channel's modulation value, inclusive: with
                // an expected 20, readings from 17 to 23 pass and 23.5 sets FAIL. The FAIL result
                // then sticks.
                val adc = msg.obj as String
                val adcStr = getString(R.string.satecom_aging_txadc) + ":" + adc + "dbm"
                val expect = testCase?.channels?.get(chanIndex)?.modulation
                if (adc.toFloat() < (expect?.toFloat()!! - 3) || adc.toFloat() > (expect?.toFloat()!! + 3)) testResult =
                    "FAIL"
                recordFragment?.addRecord(SatcomAgingTRecord(cycleIndex.toString(), adcStr, testResult))
            }
        }
    }

    /**
     * Needs testCase already created by loadTestCase.
     */
    fun updateTestCase() {
        testCase!!.retryCount = testTimes
        testCase!!.intervalMs = txOnTime
        testCase!!.txTimeoutMs = chanIntervalTime
        testCase!!.rxTimeoutMs = nextTime
        cycleIndex = 0
        chanIndex = 0
        logger.debug(
            "updateTestCase mode:" + agingMode +
                    " times:" + testTimes +
                    " txontime:" + txOnTime +
                    " chantime:" + chanIntervalTime +
                    " nexttime:" + nextTime
        )
    }

    /**
     * The handler and presenter must exist before loadTestCase, and loadTestCase must run before
     * initView, which displays the loaded timing values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_aging_txrx)
        logger.debug("onCreate")
        if (savedInstanceState != null) {
            logger.debug("onCreate savedInstanceState: {}", savedInstanceState)
        }
        val bundle = intent.extras
        if (bundle != null) {
            agingItemSetting = bundle.getString("aging_item_setting")
            logger.debug("onCreate aging_item_setting: {}", agingItemSetting)
            try {
                val obj = JSONObject(agingItemSetting)
                agingMode = obj.getString("aging_mode")
                logger.debug("onCreate mAgingMode: "+agingMode)
            } catch (e: JSONException) {
                logger.error("onCreate json exception: {}", e.message)
            }
        }
        // The handler runs on the main looper, and the presenter posts its results to it.
        workHandler = ViewHandler(this.mainLooper)
        presenter = SatcomPresenter(this, workHandler as ViewHandler)
        presenter!!.init()
        loadTestCase()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Auto-starts in aging mode on every resume while not running; after a failure started is
        // still true, so startWork returns early.
        if (agingItemSetting != null && !running) startWork()
    }

    override fun onDestroy() {
        // The movement handler keeps rescheduling itself, so its pending ticks are removed here.
        moveHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object
}
