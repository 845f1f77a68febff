/*
 * Runs a satellite power-cycle aging test that turns the satellite on, waits for the radio-on
 * callback, holds it on for the interval, turns it off, waits for the radio-off callback, and
 * repeats. A run starts from the start button or, when the activity is launched with intent
 * extras, from onResume. startWork resets the counters and connects EvolutionConnector, and the
 * connect callback starts the first powerOn. Every delay and timeout is a message on ViewHandler,
 * and a timeout writes FAIL unless RadioStateCallback cancels it first and writes PASS. The
 * outcome of each step is posted to the record fragment, and an automated run ends by finishing
 * with a result code based on passes and failures.
 */
package com.oplus.engineernetwork.satellite.aging.agingbootup

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemProperties
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTRecord
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTestRecordFragment
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatcomAgingBootupRpc : FragmentActivity() {
    /**
     * Each pending flag is true from its power call until either the matching radio callback or
     * the timeout, so a radio event only counts while the test is waiting for it.
     */
    public var powerOffPending: Boolean = false
    public var powerOnPending: Boolean = false
    /**
     * Starts true, powerOn clears it and powerOff sets it; onDestroy reads it to decide whether
     * the satellite still needs switching off.
     */
    public var powerOffDone: Boolean = true
    /**
     * These two counters alternate between 0 and 1, so a repeated callback reporting the same
     * state is ignored until the opposite state has been seen.
     */
    public var radioOnCount: Int = 0
    public var radioOffCount: Int = 0

    private var titleView: TextView? = null

    private var testTimesEdit: EditText? = null
    private var intervalEdit: EditText? = null

    private var startButton: Button? = null
    private var stopButton: Button? = null

    private var rootLayout: RelativeLayout? = null

    private var handler: Handler? = null

    private var recordFragment: SatcomAgingTestRecordFragment? = null

    /**
     * Number of on/off cycles to run, read from the times field; text that isn't a number gives 0.
     */
    private var testTimes = 1
    /**
     * In milliseconds; used both as the time the satellite stays on and as the gap before the next
     * power-on.
     */
    private var intervalTime = 10000L

    /**
     * Cycle number, raised in powerOn, so the first cycle is 1; it is also used as the record id.
     */
    private var agingTimes = 0
    private var stopped = false
    /**
     * Milliseconds; onCreate overwrites it with the "test_duration" extra, and 0 turns the time
     * limit off in isOverTime.
     */
    private var testDuration = 300000L
    /**
     * Run start in milliseconds; 0 means no run is in progress, which onResume relies on.
     */
    private var startTime = 0L
    private var testFlag = false
    private var failCount = 0
    private var passCount = 0

    private var evolutionConnector: EvolutionConnector? = null
    public lateinit var satelliteProxy: SatelliteProxy

    private lateinit var radioCallback: RadioStateCallback

    private val logger: Logger = LoggerFactory.getLogger(SatcomAgingBootupRpc::class.java)

    /**
     * Id and item of the last record sent, used to drop a second record for the same cycle and
     * step.
     */
    private var lastTestingId = "";
    private var lastTestingItem = "";

    /**
     * Only the first result for a given id and item is kept; for example a later FAIL for cycle
     * "3" shutdown after its PASS is not recorded. The record is handed to the fragment through
     * EVENT_ADD_RECORD on handler.
     */
    private fun recordTestResult(testingId: String, testingItem: String, result: String) {
        if (lastTestingId == testingId && lastTestingItem == testingItem) {
            return;
        }

        logger.debug("addRecord: testingId: $testingId, testingTtem: $testingItem, result: $result");
        lastTestingId = testingId;
        lastTestingItem = testingItem;
        handler?.let {
            val msg = it.obtainMessage(EVENT_ADD_RECORD)
            msg.obj = SatcomAgingTRecord(testingId, testingItem, result)
            it.sendMessage(msg)
        }
    }

    /**
     * Registered with the main executor, so these callbacks run on the same thread as ViewHandler
     * and share its fields without locking.
     */
    inner class RadioStateCallback : SatelliteCallback(),
        SatelliteCallback.RadioStateChangedListener {
        override fun onRadioStateChanged(available: Boolean, refreshing: Boolean) {
            logger.debug("onRadioStateChanged: $available, $refreshing")
            // Example: after powerOn, a callback with available=true finds powerOnPending true and
            // radioOnCount 0 and counts as a pass; a second available=true then sees radioOnCount
            // 1 and is ignored.
            if (available && (radioOnCount == 0) && (powerOnPending)) {
                radioOnCount++
                radioOffCount = 0
                powerOnPending = false

                logger.debug("onRadioOn mAgingTimes: $agingTimes")
                // Cancelling EVENT_TIMEOUT_POWER_ON keeps the 30 s timeout from also
                // logging a FAIL for this cycle.
                this@SatcomAgingBootupRpc.removeMessageById(EVENT_TIMEOUT_POWER_ON)
                recordTestResult(agingTimes.toString(), getString(
                    R.string.satcom_bootup
                ),
                    "PASS")
                passCount ++

                if (handler?.hasMessages(EVENT_DELAY_TO_POWER_OFF) == true) {
                    handler?.removeMessages(EVENT_DELAY_TO_POWER_OFF)
                }
                // The satellite stays on for intervalTime ms before being switched off.
                this@SatcomAgingBootupRpc.sendMessageDelayed(EVENT_DELAY_TO_POWER_OFF, intervalTime)
            } else if (!available && (radioOffCount == 0) && (powerOffPending)) {
                radioOffCount++
                radioOnCount = 0
                powerOffPending = false

                // EVENT_TIMEOUT_POWER_OFF is cancelled here so the 20 s timeout does not
                // fire.
                this@SatcomAgingBootupRpc.removeMessageById(EVENT_TIMEOUT_POWER_OFF)
                recordTestResult(agingTimes.toString(),
                    getString(R.string.satcom_shutdown), "PASS")
                passCount ++

                if ((agingTimes < testTimes) && !stopped && !isOverTime()) {
                    logger.debug("onRadioOff mAgingTimes: $agingTimes")
                    if (handler?.hasMessages(EVENT_DELAY_TO_POWER_ON) == true) {
                        handler?.removeMessages(EVENT_DELAY_TO_POWER_ON)
                    }
                    this@SatcomAgingBootupRpc.sendMessageDelayed(EVENT_DELAY_TO_POWER_ON, intervalTime)
                } else {
                    stopWork()
                }
            }
        }
    }

    // Shifts the root layout every second while an automated test is running
    private val timeoutHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Re-posting itself keeps the loop going until stopWork removes message 100.
            this.sendEmptyMessageDelayed(100, 1000)
            val layoutParams: RelativeLayout.LayoutParams =
                rootLayout?.layoutParams as RelativeLayout.LayoutParams
            // Example: the top margin steps 90, 180, up to 810 while the left margin grows by 15
            // to 135; the next step reaches 900, and both go back to 0, so the pattern repeats
            // every 10 seconds.
            layoutParams.topMargin = layoutParams.topMargin + 90
            if (layoutParams.topMargin >= 900) {
                layoutParams.topMargin = 0

                layoutParams.leftMargin = 0
            } else {
                layoutParams.leftMargin = layoutParams.leftMargin + 15
            }
            rootLayout?.setLayoutParams(layoutParams)
        }
    }

    /**
     * Handles every timer of the test and the record posts on the main looper; messages are
     * cancelled by their id.
     */
    inner class ViewHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("handleMessage msg.what: {}", msg.what)
            when (msg.what) {
                EVENT_DELAY_TO_POWER_OFF -> {
                    logger.debug("EVENT_DELAY_TO_POWER_OFF")
                    powerOff()
                }

                EVENT_DELAY_TO_POWER_ON -> {
                    logger.debug("EVENT_DELAY_TO_POWER_ON")
                    powerOn()
                }

                // Shutdown timed out. The cycle is logged as FAIL, agingTimes is raised and
                // another power-off is queued after the interval, not a power-on.
                EVENT_TIMEOUT_POWER_OFF -> {
                    logger.debug("EVENT_TIMEOUT_POWER_OFF mAgingTimes: $agingTimes")
                    powerOffPending = false
                    recordTestResult(agingTimes.toString(), getString(
                        R.string.satcom_shutdown),
                        "FAIL")
                    failCount ++

                    if ((agingTimes < testTimes) && !stopped && !isOverTime()) {
                        agingTimes++
                        this@SatcomAgingBootupRpc.sendMessageDelayed(
                            EVENT_DELAY_TO_POWER_OFF, intervalTime
                        )
                    } else {
                        stopWork()
                    }
                }

                // Power-on timed out. The next power-on raises agingTimes again, so the failed
                // cycle still counts toward testTimes.
                EVENT_TIMEOUT_POWER_ON -> {
                    logger.debug("EVENT_TIMEOUT_POWER_ON mAgingTimes: $agingTimes")
                    powerOnPending = false
                    recordTestResult(agingTimes.toString(),
                        getString(R.string.satcom_bootup), "FAIL")
                    failCount++
                    if ((agingTimes < testTimes) && !stopped && !isOverTime()) {
                        this@SatcomAgingBootupRpc.sendMessageDelayed(
                            EVENT_DELAY_TO_POWER_ON, intervalTime
                        )
                    } else {
                        stopWork()
                    }
                }

                EVENT_ADD_RECORD -> if (recordFragment != null) {
                    recordFragment!!.addRecord(msg.obj as SatcomAgingTRecord)
                }

                // The reply Bundle is only logged; "Null" is shown when it has no "result" key.
                EVENT_AT_DSPVER_RESPONSE -> {
                    logger.debug("EVENT_AT_DSPVER_RESPONSE received")
                    val responseData = msg.obj as Bundle?
                    if (responseData != null) {
                        val result = responseData.getString("result", "Null")
                        logger.debug("AT+DSPVER=? response: $result")
                    } else {
                        logger.debug("AT+DSPVER=? response is null")
                    }
                }
            }
        }
    }

    private fun finishActivity() {
        logger.debug("finishActivity")
        // A tie counts as success. 18 is returned only when failures outnumber passes.
        if (failCount > passCount) {
            this.setResult(18)
        } else {
            this.setResult(RESULT_OK)
        }
        finish()
    }

    private fun initView() {
        logger.debug("initView")
        titleView = findViewById<TextView>(R.id.big_title)
        testTimesEdit = findViewById<EditText>(R.id.id_satcom_aging_bootup_times_edit)
        intervalEdit = findViewById<EditText>(R.id.satcom_aging_bootup_interval_time_edit)

        startButton = findViewById<Button>(R.id.id_satcom_aging_bootup_start_button)
        stopButton = findViewById<Button>(R.id.id_satcom_aging_bootup_stop_button)

        titleView?.setText(getString(R.string.satcom_bootup_aging))

        // Set before the watcher is attached, so the field's default does not go through the
        // parser and testTimes keeps its value of 1.
        testTimesEdit?.setText("1")
        testTimesEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                val testTimes = testTimesEdit?.getText().toString()
                logger.debug("mTestTimeEdit change: $testTimes")
                // Clearing the field gives 0, yet one cycle still runs: powerOn makes agingTimes
                // 1, and the check 1 < 0 then stops the run after the first shutdown.
                this@SatcomAgingBootupRpc.testTimes = testTimes.toIntOrNull() ?: 0
                logger.debug("mNeedTestTimes: ${this@SatcomAgingBootupRpc.testTimes}")
            }
        })

        // Also set before the watcher, so intervalTime stays 10000 ms. Once the user edits, the
        // number is taken as seconds: typing "10" gives 10000 ms.
        intervalEdit?.setText("10")
        intervalEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                val intervalTime = intervalEdit?.getText().toString()
                logger.debug("mIntervalTimeEdit change: $intervalTime")
                // Empty or non-numeric text gives 0 ms, so the next power step is queued with no
                // delay.
                this@SatcomAgingBootupRpc.intervalTime = (intervalTime.toLongOrNull() ?: 0) * 1000
                logger.debug("mNeedTestTime: ${this@SatcomAgingBootupRpc.intervalTime}")
            }
        })

        // If the proxy is not connected yet, powerOn returns at once and the connect callback in
        // initEvolution starts the cycle instead.
        startButton?.setOnClickListener {
            logger.debug("mStartBt")
            startWork()
            powerOn()
        }
        stopButton?.setOnClickListener {
            logger.debug("mStopBt")
            stopWork()
        }

        // Records arrive later through EVENT_ADD_RECORD and are added to this fragment instance.
        recordFragment = SatcomAgingTestRecordFragment()
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.id_satcom_aging_bootup_testrecord_container,
                recordFragment!!
            )
            .commit()
    }

    /**
     * Only automated runs with a nonzero duration are limited. Example: startTime 1,000,000 and a
     * current time of 1,300,000 ms gives 300000, which reaches the default limit. The check only
     * runs when the code decides whether to continue, so a cycle already under way still finishes.
     */
    private fun isOverTime(): Boolean {
        if (testDuration != 0L && testFlag) {
            val curTime = System.nanoTime() / 1000000 - startTime
            logger.debug("isOverTime testTime: $curTime")
            if (curTime >= testDuration) {
                logger.debug("is over time")
                return true
            }
        }
        return false
    }

    /**
     * Flags are set before the disable call so the radio-off callback is accepted; the 20 s
     * timeout records FAIL if that callback doesn't arrive.
     */
    private fun powerOff() {
        logger.debug("powerOff")
        if (!::satelliteProxy.isInitialized) {
            // Nothing was powered on before the proxy connected.
            return
        }
        powerOnPending = false
        powerOffPending = true
        powerOffDone = true
        satelliteProxy.setSatelliteEnable(1, false)
        this@SatcomAgingBootupRpc.sendMessageDelayed(EVENT_TIMEOUT_POWER_OFF, 20000)
    }

    private fun powerOn() {
        logger.debug("powerOn")
        if (!::satelliteProxy.isInitialized) {
            // The connect callback starts the first cycle once the proxy is ready.
            return
        }
        // Raised before enabling, so the records for this cycle carry the new number.
        agingTimes++
        powerOnPending = true
        powerOffPending = false
        powerOffDone = false
        satelliteProxy.setSatelliteEnable(1, true)

        // 检测设备支持 AT 命令,支持zk702 则执行AT+DSPVER=?
        val satcomSupportVal = SystemProperties.get("ro.vendor.oplus.radio.satellite_tt_support", "")
        logger.debug("powerOn - satcomSupportVal: $satcomSupportVal")

        // An exact string match; when the property is missing the default is empty, so no query is
        // sent.
        if (satcomSupportVal == "zk702") {
            logger.debug("powerOn - Sending AT command for zk702")
            sendDspVersionQuery()
        } else {
            logger.debug("powerOn - Skip AT command, not zk702 device")
        }

        // Cancelled by RadioStateCallback when the radio comes on; otherwise
        // EVENT_TIMEOUT_POWER_ON records FAIL.
        this@SatcomAgingBootupRpc.sendMessageDelayed(EVENT_TIMEOUT_POWER_ON, 30000)
    }

    private fun removeMessageById(msgId: Int) {
        if (handler?.hasMessages(msgId) == true) {
            handler?.removeMessages(msgId);
        }
    }

    /**
     * Does nothing while handler is null, which is the case before onCreate creates it.
     */
    private fun sendMessageDelayed(msgId: Int, delayMillis: Long) {
        handler?.let {
            val msg = it.obtainMessage(msgId)
            it.sendMessageDelayed(msg, delayMillis)
        }
    }

    /**
     * In automated mode the layout is swapped first because timeoutHandler moves rootLayout, which
     * exists only in the moving layout.
     */
    private fun startWork() {
        logger.debug("startWork")
        if (testFlag) {
            setContentView(R.layout.activity_satcom_aging_moving)
            rootLayout = findViewById<RelativeLayout>(R.id.rootView)
            timeoutHandler.sendEmptyMessageDelayed(100, 1000)
        }
        stopped = false
        agingTimes = 0
        failCount = 0
        passCount = 0
        // Same millisecond base as isOverTime, so elapsed time is a plain subtraction.
        startTime = System.nanoTime() / 1000000
        initEvolution()

        logger.debug("startWork mStartTime: $startTime")
    }

    /**
     * Setting stopped blocks the continue checks and the connect callback's powerOn; finishing
     * happens only in automated mode, so a manual run leaves the activity open.
     */
    private fun stopWork() {
        logger.debug("stopWork")
        stopped = true
        startTime = 0
        // powerOff queues a 20 s timeout, and the next line clears it along with the other
        // pending power messages. A stopped run therefore logs no shutdown FAIL.
        powerOff()
        listOf(EVENT_DELAY_TO_POWER_OFF, EVENT_DELAY_TO_POWER_ON, EVENT_TIMEOUT_POWER_OFF, EVENT_TIMEOUT_POWER_ON).forEach { removeMessageById(it) }
        if (testFlag) {
            timeoutHandler.removeMessages(100)
            finishActivity()
        }
    }

    /**
     * A new callback object is made each time, and the connector reports the proxy asynchronously
     * through the lambda.
     */
    public fun initEvolution() {
        radioCallback = RadioStateCallback()
        try {
            evolutionConnector = EvolutionConnector(this)
            evolutionConnector!!.connect { proxy: SatelliteProxy ->
                try {
                    satelliteProxy = proxy
                    satelliteProxy.registerStatelliteCallback(mainExecutor, radioCallback)
                    // Example: on a second manual run the proxy is already set, so the button's
                    // powerOn has made agingTimes 1 and this posted check skips a second start.
                    handler?.post { if (!stopped && agingTimes == 0) powerOn() }
                } catch (exception: EvolutionException) {
                    logger.error("initEvolution ex = ${exception.code}")
                }
            }
        }catch(exception: EvolutionException){
            logger.error("initEvolution EvolutionConnector ex= ${exception.code}")
        }
    }

    /**
     * Sends the query as raw bytes ending in a carriage return and passes a message addressed to
     * handler with EVENT_AT_DSPVER_RESPONSE; if it is delivered, ViewHandler logs the reply. If
     * handler is null, msg is null.
     */
    public fun sendDspVersionQuery() {
        logger.debug("trigZbMode: AT+DSPVER=?")
        val data = "AT+DSPVER=?\r".toByteArray()
        val msg = handler?.obtainMessage(EVENT_AT_DSPVER_RESPONSE)
        try {
            satelliteProxy.sendSatelliteRequestRaw(data, msg)
        } catch (exception: EvolutionException) {
            logger.error("trigZbMode exception: ${exception.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_aging_bootup)

        // Created before initView so every later path that posts through handler finds it.
        handler = ViewHandler(mainLooper)

        initView()

        // Any extras switch on automated mode; without a "test_duration" key getLong returns 0,
        // which turns off the time limit.
        if (getIntent().getExtras() != null) {
            testDuration = getIntent().getExtras()!!.getLong("test_duration")
            logger.debug("onCreate mTestDuration: $testDuration")
            testFlag = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy mHavePwrOffFlag: $powerOffDone")

        // A cycle left on is switched off; the timeout this queues is removed by the clear just
        // below.
        if (!powerOffDone) {
            powerOff()
        }
        handler?.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume mTestFlag806: $testFlag")
        // Automated mode starts its run on the first resume only. startTime stays set until
        // stopWork, so a later resume leaves the running test and its counts alone.
        if (testFlag && startTime == 0L) {
            startWork()
            powerOn()
        }
    }

    companion object {
        private const val EVENT_DELAY_TO_POWER_OFF = 1000

        private const val EVENT_DELAY_TO_POWER_ON = 1001

        private const val EVENT_TIMEOUT_POWER_OFF = 1003

        private const val EVENT_TIMEOUT_POWER_ON = 1004

        private const val EVENT_ADD_RECORD = 1005

        private const val EVENT_AT_DSPVER_RESPONSE = 1006
    }
}
