/*
 * Runs a satellite radio aging test that binds SatcomRadioProxyService and alternately powers the
 * radio on and off, logging a PASS or FAIL record per step into the embedded record fragment.
 * Requests go to the service as Messages through serviceMessenger; progress comes back through the
 * SatcomRadioStateChangeListener callbacks or through timeouts fired by ViewHandler. A power-on
 * arms a 30 s timeout and a power-off a 20 s one; the matching callback cancels it and schedules
 * the next step after interval. The run ends on maxTimes, the duration limit or stop, and finishes
 * with a result code chosen from the pass and fail counts.
 */
package com.oplus.engineernetwork.satellite.aging.agingbootup

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.SatcomRadioProxyService
import com.oplus.engineernetwork.satellite.common.SatcomRadioStateChangeListener
import com.oplus.engineernetwork.satellite.common.SatcomZbUserObj
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTRecord
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTestRecordFragment
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatcomAgingBootup : FragmentActivity(), SatcomRadioStateChangeListener {
    private var titleView: TextView? = null
    private var timesEdit: EditText? = null
    private var intervalEdit: EditText? = null
    private var startButton: Button? = null
    private var stopButton: Button? = null
    private var rootView: RelativeLayout? = null
    private var serviceMessenger: Messenger? = null
    private var viewHandler: Handler? = null
    private var testRecordFragment: SatcomAgingTestRecordFragment? = null
    /**
     * Cycle number used as the record id; powerOn increments it, and so does a power-off timeout
     * before it retries the shutdown.
     */
    private var agingTimes = 0
    /**
     * True from powerOff until onRadioUnavailable handles the radio going down, so a radio loss
     * this activity did not request is ignored.
     */
    private var shutdownFlag = false
    private var stopRequested = false
    /**
     * Monotonic milliseconds from System.nanoTime, used as the base for checkOverTime.
     */
    private var startTime: Long = 0
    /**
     * Set when the launching intent carries any extras; it enables the moving layout and the
     * auto-start in onResume.
     */
    private var testFlag = false
    private var failTimes = 0
    private var successTimes = 0
    private var radioOn = false
    private var bound = false
    private val logger = LoggerFactory.getLogger(SatcomAgingBootup::class.java)
    /**
     * Upper bound for agingTimes; editing the field to a non-number gives 0, which ends the run at
     * the next check.
     */
    private var maxTimes = 10
    private var interval: Long = 10000
    /**
     * Default limit of 300000 ms; when extras exist it is replaced by test_duration, where a
     * missing key gives 0, which checkOverTime treats as no limit.
     */
    private var durationLimit: Long = 5 * 60 * 1000

    companion object {
        private const val EVENT_DELAY_TO_POWER_OFF = 1000
        private const val EVENT_DELAY_TO_POWER_ON = 1001
        private const val EVENT_CMD_AT_POWER_OFF = 1002
        private const val EVENT_TIMEOUT_POWER_OFF = 1003
        private const val EVENT_TIMEOUT_POWER_ON = 1004
        private const val EVENT_ADD_RECORD = 1005
        /**
         * Power-on timeout; power-off uses a fixed 20000 ms in powerOff.
         */
        private const val TIMEOUT_AFTER_INTERVAL = 1000 * 30L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_aging_bootup)
        viewHandler = ViewHandler(this.mainLooper)
        initView()

        val extras = intent.extras

        extras?.apply {
            durationLimit = getLong("test_duration")
            logger.debug("onCreate mTestDuration: $durationLimit")
            testFlag = true
        }
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume mTestFlag806: $testFlag")
        // Runs on the first resume only; later resumes find the service already bound.
        if (testFlag && !bound) {
            startWork()
        }
    }

    override fun onDestroy() {
        stopRequested = true
        // Both handlers are cleared before unbinding so no queued timeout or animation step runs
        // against a destroyed activity.
        moveHandler.removeCallbacksAndMessages(null)
        viewHandler?.removeCallbacksAndMessages(null)
        unbindRadioService()
        super.onDestroy()
    }

    private fun initView() {
        logger.debug("initView")
        titleView = findViewById(R.id.big_title)
        timesEdit = findViewById(R.id.id_satcom_aging_bootup_times_edit)
        intervalEdit = findViewById(R.id.satcom_aging_bootup_interval_time_edit)
        startButton = findViewById(R.id.id_satcom_aging_bootup_start_button)
        stopButton = findViewById(R.id.id_satcom_aging_bootup_stop_button)

        titleView?.text = getString(R.string.satcom_bootup_aging)

        timesEdit?.setText("10")
        timesEdit?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val times = timesEdit?.text.toString()
                logger.debug("mTestTimeEdit change: $times")
                // Example: "25" gives 25 cycles, while an empty field gives 0.
                maxTimes = times.toIntOrNull() ?: 0
                logger.debug("mNeedTestTimes: $maxTimes")
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Set before the watcher, so interval stays 10000 ms. Once edited, the typed number is
        // taken as seconds.
        intervalEdit?.setText("10")
        intervalEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val interval = intervalEdit?.text.toString()
                logger.debug("mIntervalTimeEdit change: $interval")
                // Seconds become milliseconds: "5" gives 5000, and empty or invalid text gives 0,
                // so the next step is posted with no delay.
                this@SatcomAgingBootup.interval = (interval.toLongOrNull() ?: 0) * 1000
                logger.debug("mNeedTestTime: ${this@SatcomAgingBootup.interval}")
            }
        })
        startButton?.setOnClickListener {
            logger.debug("mStartBt")
            startWork()
        }
        stopButton?.setOnClickListener {
            logger.debug("mStopBt")
            stopWork()
        }
        // Records reach this fragment only through EVENT_ADD_RECORD messages on viewHandler.
        testRecordFragment = SatcomAgingTestRecordFragment()
        supportFragmentManager.beginTransaction().replace(
            R.id.id_satcom_aging_bootup_testrecord_container,
            testRecordFragment!!
        ).commit()
    }

    // Printable ASCII is kept, any other byte becomes '?' followed by its value
    fun bytesToString(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        // Byte is signed, so values 128..255 print as negative numbers: 0xFF becomes "?-1", and a
        // line feed becomes "?10".
        for (b in bytes) {
            if (b in 32..126) {
                // For bytes in 32..126 the widening keeps the value, so 65 appends 'A'.
                stringBuilder.append(b.toUShort().toInt().toChar())
            } else {
                stringBuilder.append("?").append(b.toInt())
            }
        }
        return stringBuilder.toString()
    }

    fun startWork() {
        logger.debug("startWork")
        if (testFlag) {
            // Test mode swaps in the moving layout, so the form views wired in initView are no
            // longer shown, and it starts the one-second move loop.
            setContentView(R.layout.activity_satcom_aging_moving)
            rootView = findViewById(R.id.rootView)
            moveHandler.sendEmptyMessageDelayed(100, 1000)
        }
        // Counters and the start time are reset before binding, because onServiceConnected starts
        // the first power-on straight away.
        stopRequested = false
        failTimes = 0
        successTimes = 0
        startTime = System.nanoTime() / 1000000
        logger.debug("startWork mStartTime: $startTime")
        bindRadioService()
    }

    @SuppressLint("HandlerLeak")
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

                EVENT_CMD_AT_POWER_OFF -> {
                    logger.debug("EVENT_CMD_AT_POWER_OFF_RSP")
                    // The reply is only logged; whether the shutdown worked is decided by
                    // onRadioUnavailable.
                    val rspData = msg.obj as ByteArray
                    logger.debug("rspData: {}", bytesToString(rspData))
                }

                EVENT_TIMEOUT_POWER_OFF -> {
                    logger.debug("EVENT_TIMEOUT_POWER_OFF mAgingTimes: $agingTimes")
                    // No radio-down callback within 20 s counts as a fail; shutdownFlag stays set,
                    // agingTimes advances, and the shutdown is retried rather than a power-on.
                    addRecord(agingTimes.toString(), getString(R.string.satcom_shutdown), "FAIL")
                    failTimes++
                    if (agingTimes < maxTimes && !stopRequested && !checkOverTime()) {
                        agingTimes++
                        sendDelayedMessage(EVENT_DELAY_TO_POWER_OFF, interval)
                    } else {
                        stopWork()
                    }
                }

                EVENT_TIMEOUT_POWER_ON -> {
                    logger.debug("EVENT_TIMEOUT_POWER_ON mAgingTimes: $agingTimes")
                    // No radio-available callback arrived within 30 s of the power-on request.
                    addRecord(agingTimes.toString(), getString(R.string.satcom_bootup), "FAIL")
                    failTimes++
                    if (agingTimes < maxTimes && !stopRequested && !checkOverTime()) {
                        // The retry takes its increment from powerOn alone.
                        sendDelayedMessage(EVENT_DELAY_TO_POWER_ON, interval)
                    } else {
                        stopWork()
                    }
                }

                EVENT_ADD_RECORD -> {
                    testRecordFragment?.addRecord(msg.obj as SatcomAgingTRecord)
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread
     * constructing the activity. Each message reposts itself after 1000 ms and shifts rootView 90
     * down and 15 right; from 0, the tenth step reaches topMargin 900 and snaps back to 0,0.
     */
    private val moveHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            sendEmptyMessageDelayed(100, 1000)
            val layoutParams = rootView?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin += 90
            layoutParams.leftMargin += 15
            if (layoutParams.topMargin >= 900) {
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 0
            }
            logger.info("moveHandler:topMargin:" + layoutParams.topMargin + ",leftMargin:" + layoutParams.leftMargin)
            rootView?.layoutParams = layoutParams
        }
    }

    /**
     * Registers the listener before the first powerOn so the radio callbacks can reach this
     * activity from the first cycle.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            logger.debug("onServiceDisconnected name = $name")
            // With the messenger null, later sends are skipped by the ?. calls and only the
            // timeouts keep the loop moving.
            serviceMessenger = null
        }

        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            logger.debug("onServiceConnected name = $name")
            serviceMessenger = Messenger(boundService)
            registerRadioStateListener()
            powerOn()
        }
    }

    private fun powerOn() {
        logger.debug("powerOn")
        // Incremented per attempt, including the retries scheduled after a power-on timeout.
        agingTimes++
        val message = Message.obtain(
            null, 1001
        )
        // Passing the activity itself as obj relies on the service running in this process, since
        // a non-Parcelable obj cannot cross processes.
        message.obj = this@SatcomAgingBootup
        try {
            serviceMessenger?.send(message)
            logger.debug("startPsd send message to service")
        } catch (e: RemoteException) {
            logger.error("startPsd message to service exception: {}", e.message)
        }
        // The timeout is armed even when the send failed or the messenger is null, so a lost
        // request ends up as a FAIL record.
        sendDelayedMessage(EVENT_TIMEOUT_POWER_ON, TIMEOUT_AFTER_INTERVAL)
    }

    private fun powerOff() {
        logger.debug("powerOff")
        // Marks the next radio-down callback as the answer to this request.
        shutdownFlag = true
        // powerOff waits for onRadioUnavailable, not for this command's reply, before the cycle
        // moves on.
        sendAtCmd("AT+FAC=4\r", EVENT_CMD_AT_POWER_OFF)
        sendDelayedMessage(EVENT_TIMEOUT_POWER_OFF, 20000L)
    }

    fun sendDelayedMessage(what: Int, delayMillis: Long) {
        // The !! relies on viewHandler having been set in onCreate.
        viewHandler?.sendMessageDelayed(viewHandler!!.obtainMessage(what), delayMillis)
    }

    fun stopWork() {
        logger.debug("stopWork")
        stopRequested = true
        startTime = 0
        // powerOff and stopPsd are sent while still bound; the removeCallbacksAndMessages below
        // then drops the 20 s timeout that powerOff just posted, along with any other queued step.
        powerOff()
        stopPsd()
        unbindRadioService()
        viewHandler?.removeCallbacksAndMessages(null)
        finishWithResult()
    }

    fun finishWithResult() {
        logger.debug("finishActivity")
        // Ties pass: 3 fails and 3 passes give RESULT_OK, while 4 fails and 3 passes give result
        // code 18.
        if (failTimes > successTimes) {
            setResult(18)
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    fun bindRadioService() {
        logger.debug("bindServiceAndPowerOn")
        bindService(
            Intent(this, SatcomRadioProxyService::class.java), serviceConnection, BIND_AUTO_CREATE
        )
        // Set as soon as the bind is requested, before onServiceConnected runs.
        bound = true
    }

    fun unbindRadioService() {
        // The flag stops a second call, as from stopWork followed by onDestroy, from unbinding
        // twice.
        if (bound) {
            unbindService(serviceConnection)
            bound = false
        }
    }

    override fun onRadioAvailable() {
        logger.debug("onRadioOn mAgingTimes: $agingTimes")
        radioOn = true
        // Cancels the 30 s power-on timeout so it cannot also record a FAIL for this cycle.
        removePendingMessage(EVENT_TIMEOUT_POWER_ON)
        addRecord(agingTimes.toString(), getString(R.string.satcom_bootup), "PASS")
        // After interval, EVENT_DELAY_TO_POWER_OFF calls powerOff for the same cycle number.
        successTimes++
        sendDelayedMessage(EVENT_DELAY_TO_POWER_OFF, interval)
    }

    fun removePendingMessage(messageId: Int) {
        if (viewHandler?.hasMessages(messageId) == true) {
            viewHandler?.removeMessages(messageId)
        }
    }

    override fun onRadioUnavailable() {
        logger.debug("onRadioOff mIsShutdownFlag: $shutdownFlag")
        radioOn = false
        if (shutdownFlag) {
            removePendingMessage(EVENT_TIMEOUT_POWER_OFF)
            addRecord(
                agingTimes.toString(), getString(R.string.satcom_shutdown), "PASS"
            )
            successTimes++
            shutdownFlag = false
            // stopPsd is sent after each confirmed shutdown, before the next power-on is
            // scheduled.
            stopPsd()
            // Example with maxTimes 10: after the shutdown of cycle 10, the check 10 < 10 fails
            // and stopWork ends the run, giving ten on/off cycles.
            if (agingTimes < maxTimes && !stopRequested && !checkOverTime()) {
                logger.debug("onRadioOff mAgingTimes: $agingTimes")
                sendDelayedMessage(EVENT_DELAY_TO_POWER_ON, interval)
            } else {
                stopWork()
            }
        }
    }

    /**
     * Only logged; the cycle does not wait for this callback.
     */
    override fun onSocketConnected() {
        logger.debug("onServiceReady")
    }

    fun stopPsd() {
        logger.debug("stopPsd")
        val message = Message.obtain(
            null, 1002
        )
        message.obj = this@SatcomAgingBootup
        try {
            serviceMessenger?.send(message)
            logger.debug("stopPsd send message to service")
        } catch (e: RemoteException) {
            logger.error("stopPsd message to service exception: {}", e.message)
        }
    }

    fun sendAtCmd(cmd: String, msgId: Int) {
        val cmdData = cmd.toByteArray()
        // The command bytes travel with msgId and viewHandler; the EVENT_CMD_AT_POWER_OFF case
        // expects a ByteArray reply on that handler.
        val userObj = SatcomZbUserObj(cmdData, msgId, viewHandler)
        val message =
            Message.obtain(null, 1004)
        message.obj = userObj
        try {
            serviceMessenger?.send(message)
            logger.debug("sendAtCmd send message to service")
        } catch (e: RemoteException) {
            logger.error("sendAtCmd send message to service exception: {}", e.message)
        }
    }

    /**
     * Hands this activity to the service as obj; after that the cycle advances only through the
     * listener callbacks or the timeouts.
     */
    fun registerRadioStateListener() {
        logger.debug("registerRadioStateListener")
        val message = Message.obtain(
            null,
            1003
        )
        message.obj = this@SatcomAgingBootup
        try {
            serviceMessenger?.send(message)
            logger.debug("registerRadioStateListener send message to service")
        } catch (e: RemoteException) {
            logger.error(
                "registerRadioStateListener message to service exception: {}",
                e.message
            )
        }
    }

    fun checkOverTime(): Boolean {
        // A limit of 0 means the run is never over time.
        if (durationLimit == 0L) {
            return false
        }
        // Example: started at 1000 ms and checked at 301000 ms with the default 300000 ms limit
        // gives 300000, which counts as over time.
        val testTime = System.nanoTime() / 1000000 - startTime
        logger.debug("isOverTime testTime: $testTime")
        if (testTime >= durationLimit) {
            logger.debug("is over time")
            return true
        }
        return false
    }

    fun addRecord(testingId: String, testingItem: String, result: String) {
        logger.debug("addRecord: testingId: $testingId, testingTtem: $testingItem, result: $result")
        // Posting through viewHandler keeps the fragment update on the main looper, whatever
        // thread reports the result.
        val msg = viewHandler?.obtainMessage(EVENT_ADD_RECORD)
        msg?.obj = SatcomAgingTRecord(testingId, testingItem, result)
        viewHandler?.sendMessage(msg!!)
    }
}
