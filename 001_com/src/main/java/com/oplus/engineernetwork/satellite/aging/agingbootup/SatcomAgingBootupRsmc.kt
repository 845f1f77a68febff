package com.oplus.engineernetwork.satellite.aging.agingbootup

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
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
import com.oplus.rsmcclient.ISatelliteRsmcClientCallback
import com.oplus.rsmcclient.SatelliteRsmcClient
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

/**
 * This activity repeats a BDS cycle through SatelliteRsmcClient: RIL check, enable write, PHY
 * check, then disable write. It logs each step to SatcomAgingTestRecordFragment. With intent
 * extras present it runs automatically in mTestFlag806 mode.
 */
class SatcomAgingBootupRsmc : FragmentActivity() {
    
    // Satellite bootup state variables
    private var mRilCheckStartTime: Long = 0  // Track RIL check start time
    private var mPhyCheckStartTime: Long = 0  // Track physical check start time
    
    private var mTitle: TextView? = null
    private var mTestTimeEdit: EditText? = null
    private var mIntervalTimeEdit: EditText? = null
    private var mStartBt: Button? = null
    private var mStopBt: Button? = null
    private var mRootLayout: RelativeLayout? = null
    private var mHandler: Handler? = null
    private var mLogFragment: SatcomAgingTestRecordFragment? = null
    /**
     * This counts finished cycles. It is increased only when a disable succeeds or fails.
     */
    private var mBdsTestTimes = 0  // Track current BDS test attempt count
    private var mStopFlag = false
    private var mStartTime: Long = 0
    private var mTestFlag806: Boolean = false
    private var mRsmcClient: SatelliteRsmcClient? = null
    private var mCallback: ISatelliteRsmcClientCallback? = null
    private var mViewHandler: ViewHandler? = null
    private var mBdsStateReady = false
    private var mBdsModuleLoaded = false
    private var mIsBdsEnableInProgress = false
    private var mIsBdsDisableInProgress = false
    private val mLogger: Logger = LoggerFactory.getLogger(SatcomAgingBootupRsmc::class.java)

    // Default values for BDS parameters
    private var mNeedTestTimes = 10
    private var mIntervalTime: Long = 10 * 1000
    private var mTestDuration: Long = 5 * 60 * 1000 // Default 5 minutes in milliseconds

    companion object {
        // ViewHandler message IDs
        const val EVENT_UPDATE_MODULE_LOADED_STATE = 1001
        const val EVENT_UPDATE_LOG = 1005
        const val EVENT_BDS_CHECK_RIL_STATUS = 2000
        const val EVENT_BDS_CHECK_PHY_STATUS = 2002
        const val EVENT_BDS_DISABLE_CHIP = 2005
        const val EVENT_BDS_START_NEXT_TEST = 2008
        
        // ViewHandler message texts
        const val BDS_MODULE_LOADED_MSG = "BDS Module Loaded"
        const val BDS_MODULE_NOT_LOADED_MSG = "BDS Module Not Loaded"
    }

    private fun startWork() {
        mLogger.debug("startWork")
        if (mTestFlag806) {
            // This replaces the bootup layout. mRootLayout comes from the new layout and is what
            // mAnimHandler moves.
            setContentView(R.layout.activity_satcom_aging_moving)
            mRootLayout = findViewById<RelativeLayout>(R.id.rootView)
            mAnimHandler.sendEmptyMessageDelayed(100, 1000)
        }
        
        // Initialize test parameters
        mStopFlag = false
        mBdsTestTimes = 0
        mStartTime = System.currentTimeMillis()
        mLogger.debug("startWork mStartTime: $mStartTime")
        
        // Initialize RSMC client
        initBdClient()
    }

    private fun stopWork() {
        mLogger.debug("stopWork")
        mStopFlag = true
        mStartTime = 0
        
        // Reset BDS state if needed
        if (mBdsStateReady && !mIsBdsDisableInProgress) {
            mLogger.debug("stopWork - BDS still enabled, force disable")
            mIsBdsDisableInProgress = true
            disableBdsChip()
        }
        
        // This drops every pending mHandler message, including queued log records and any delayed
        // disable that the direct call above replaces.
        mHandler?.removeCallbacksAndMessages(null)
        mAnimHandler.removeCallbacksAndMessages(null)
        if (mTestFlag806) {
            finishActivity()
        }
    }

    private val mAnimHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mTestFlag806 && mRootLayout != null) {
                // The panel moves 90 px down and 15 px right each second. After 10 steps topMargin
                // reaches 900, leftMargin is 150, and both reset to 0. The loop runs until
                // stopWork clears this handler.
                sendEmptyMessageDelayed(100, 1000)
                val params = mRootLayout?.layoutParams as? RelativeLayout.LayoutParams
                params?.let {
                    it.topMargin += 90
                    it.leftMargin += 15
                    if (it.topMargin >= 800 + 100) {
                        it.topMargin = 0
                        it.leftMargin = 0
                    }
                    mRootLayout?.layoutParams = it
                }
            }
        }
    }

    private fun addRecord(testingId: String, testingItem: String, result: String) {
        mLogger.debug("addRecord: testingId: $testingId, testingTtem: $testingItem, result: $result")
        // Records go through mHandler so the fragment is updated only on the main looper. mHandler
        // must be set by onCreate before this is called, or the !! throws.
        val message = mHandler?.obtainMessage(EVENT_UPDATE_LOG)
        message?.obj = SatcomAgingTRecord(testingId, testingItem, result)
        mHandler?.sendMessage(message!!)
    }

    private fun finishActivity() {
        mLogger.debug("finishActivity - Test completed, mTestFlag806: $mTestFlag806")
        
        if (mTestFlag806) {
            // In Aging test mode, finish the entire activity
            mLogger.debug("finishActivity - Finishing activity in 806 test mode")
            finish()
        } else {
            // Normal mode, just enable buttons
            mHandler?.post {
                // This is posted to mHandler so the buttons are changed on the main looper,
                // whichever thread reports completion.
                mStartBt?.isEnabled = true
                mStopBt?.isEnabled = true
                mLogger.debug("Test completed successfully. User can manually return or start new test.")
            }
        }
    }

    private fun initView() {
        mLogger.debug("initView")
        mTitle = findViewById<TextView>(R.id.big_title)
        mTestTimeEdit = findViewById<EditText>(R.id.id_satcom_aging_bootup_times_edit)
        mIntervalTimeEdit = findViewById<EditText>(R.id.satcom_aging_bootup_interval_time_edit)
        mStartBt = findViewById<Button>(R.id.id_satcom_aging_bootup_start_button)
        mStopBt = findViewById<Button>(R.id.id_satcom_aging_bootup_stop_button)
        
        mTitle?.text = getString(R.string.satcom_bootup_aging)
        
        // Set default values for BDS parameters
        mTestTimeEdit?.setText("1")
        mTestTimeEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = mTestTimeEdit?.text.toString()
                mLogger.debug("mTestTimeEdit change: $str")
                // An empty or non-numeric value gives 0. The run then ends after the first cycle,
                // because 1 < 0 is false.
                mNeedTestTimes = str.toIntOrNull() ?: 0
                mLogger.debug("mNeedTestTimes: $mNeedTestTimes")
            }
        })
        // Initialize test times field
        mNeedTestTimes = 10 // Default: 10 test cycles
        mLogger.debug("initView - mNeedTestTimes initialized to: $mNeedTestTimes")
        
        // Set default values for BDS parameters
        mIntervalTimeEdit?.setText("1")
        mIntervalTimeEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = mIntervalTimeEdit?.text.toString()
                mLogger.debug("mIntervalTimeEdit change: $str")
                // This listener always multiplies by 1000. startSatelliteBootupProcess reads the
                // field again with its own seconds/milliseconds rule.
                mIntervalTime = (str.toLongOrNull() ?: 0) * 1000
                mLogger.debug("mIntervalTime: ${mIntervalTime}ms")
            }
        })
        // Initialize interval time field
        mIntervalTime = 2000 // Default: 2 seconds interval between tests
        mLogger.debug("initView - mIntervalTime initialized to: ${mIntervalTime}ms")

        // Set button listeners
        mStartBt?.setOnClickListener { view ->
            // Trigger satellite bootup process
            mLogger.debug("mStartBt clicked - starting satellite bootup process!")
            addRecord("老化","开始","开始")
            
            // Check if BDS process is already in progress
            if (!mIsBdsEnableInProgress && !mIsBdsDisableInProgress) {
                // Reset BDS test times for new test session
                mBdsTestTimes = 0
                mStopFlag = false
                mHandler?.removeMessages(EVENT_BDS_START_NEXT_TEST)
                mLogger.debug("mStartBt - Reset mBdsTestTimes to 0 for new test session")
                
                // Start satellite bootup process (includes BDS test loop)
                startSatelliteBootupProcess()
            } else {
                mLogger.debug("Satellite bootup already in progress (enable: $mIsBdsEnableInProgress, disable: $mIsBdsDisableInProgress)")
            }
        }
        mStopBt?.setOnClickListener { view ->
            mLogger.debug("mStopBt clicked")
            
            // Check if BDS process is in progress
            if (mIsBdsEnableInProgress || mIsBdsDisableInProgress) {
                mLogger.debug("mStopBt - BDS process in progress, stopping BDS test loop")
                
                // Stop BDS test loop gracefully
                mStopFlag = true
                mLogger.debug("mStopBt - mStopFlag set to true, will stop after current test completes")
            } else {
                mLogger.debug("mStopBt - No BDS process in progress, no action needed")
            }
        }

        mLogFragment = SatcomAgingTestRecordFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.id_satcom_aging_bootup_testrecord_container, mLogFragment ?: return).commit()
    }

    private fun isOverTime(): Boolean {
        // The time limit applies only in mTestFlag806 mode, and a duration of 0 means no limit.
        // Bundle.getLong returns 0 when "test_duration" is absent, so extras without that key run
        // with no time limit.
        if (!mTestFlag806 || mTestDuration == 0L) {
            return false
        }
        // mStartTime is set by startSatelliteBootupProcess at the first cycle of a run, so this
        // measures the time since the run began.
        val testTime = System.currentTimeMillis() - mStartTime
        mLogger.debug("isOverTime testTime: $testTime, mTestDuration: $mTestDuration")
        if (testTime >= mTestDuration) {
            mLogger.debug("is over time")
            return true
        } else {
            return false
        }
    }

    /**
     * Start BDS chip disable process
     */
    private fun startBdsDisableProcess() {
        mLogger.debug("startBdsDisableProcess")
        mLogger.debug("startBdsDisableProcess - mIsBdsEnableInProgress: $mIsBdsEnableInProgress")
        mLogger.debug("startBdsDisableProcess - mIsBdsDisableInProgress: $mIsBdsDisableInProgress")
        
        try {
            // The flag is raised before the delay so that onError sends the disable write result
            // to onBdsDisableSuccess or onBdsDisableFail.
            mIsBdsDisableInProgress = true
            mLogger.debug("startBdsDisableProcess - mIsBdsDisableInProgress set to true")
            
            // Run BDS disable process after a short delay
            mLogger.debug("startBdsDisableProcess - mHandler: $mHandler, delay: 3000ms")
            if (mHandler != null) {
                mLogger.debug("startBdsDisableProcess - About to send EVENT_BDS_DISABLE_CHIP message")
                mHandler?.sendEmptyMessageDelayed(EVENT_BDS_DISABLE_CHIP, 3 * 1000) // 3 seconds delay
                mLogger.debug("startBdsDisableProcess - Disable message sent successfully")
            } else {
                mLogger.error("startBdsDisableProcess - mHandler is null, cannot send disable message")
            }
        } catch (e: IllegalStateException) {
            mLogger.error("startBdsDisableProcess - Exception: ${e.message}")
        }
    }

    /**
     * Start the satellite bootup process (BDS chip enable)
     */
    private fun startSatelliteBootupProcess() {
        mLogger.debug("startSatelliteBootupProcess")
        
        // Update parameters from UI
        val testTimesStr = mTestTimeEdit?.text.toString()
        val intervalTimeStr = mIntervalTimeEdit?.text.toString()
        
        mLogger.debug("startSatelliteBootupProcess - Raw UI values: testTimes='$testTimesStr', intervalTime='$intervalTimeStr'")
        
        // The fields are read again on every cycle, so any defaults set in initView only last
        // until the first start.
        mNeedTestTimes = testTimesStr.toIntOrNull() ?: 0
        mIntervalTime = (intervalTimeStr.toLongOrNull() ?: 0L)
        // Field values below 1000 are read as seconds and values of 1000 or more as milliseconds.
        // For example, "10" gives 10000 ms, "1500" stays 1500 ms, and an empty or non-numeric
        // field gives 0, which starts the next cycle with no wait.
        if (mIntervalTime < 1000) mIntervalTime *= 1000
        
        mLogger.debug("startSatelliteBootupProcess - Read from UI: testTimes='$testTimesStr' -> mNeedTestTimes=$mNeedTestTimes")
        mLogger.debug("startSatelliteBootupProcess - Read from UI: intervalTime='$intervalTimeStr' -> mIntervalTime=${mIntervalTime}ms")
        mLogger.debug("startSatelliteBootupProcess - Current state: mBdsTestTimes=$mBdsTestTimes")
        
        if (mBdsTestTimes == 0) {
            // First test session - mBdsTestTimes already 0
            mLogger.debug("startSatelliteBootupProcess - First test, mBdsTestTimes already 0")
        } else {
            // Subsequent test - mBdsTestTimes already incremented in callbacks
            mLogger.debug("startSatelliteBootupProcess - Subsequent test, mBdsTestTimes: $mBdsTestTimes")
        }
        
        // Both flags are set before the client is created and queried, because every callback
        // branches on them. While enable is in progress, onError treats a write result as
        // belonging to the enable step.
        mIsBdsEnableInProgress = true
        mIsBdsDisableInProgress = false
        
        // Disable start button during execution
        mStartBt?.isEnabled = false
        
        // Reset check counters
        mRilCheckStartTime = 0
        mPhyCheckStartTime = 0
        
        // Reset start time at the first cycle of a run
        if (mBdsTestTimes == 0) mStartTime = System.currentTimeMillis()
        mLogger.debug("startSatelliteBootupProcess - mStartTime set to: $mStartTime")
        
        // Initialize RSMC client
        initBdClient()
        
        // If BDS is already ready, report enable success directly
        // Otherwise start the RIL state check
        checkBdsState()
    }

    /*
        检测rsmc设备是否有回复,检测BDS模块是否加载
     */
    private fun checkBdsPhyState() {
        mLogger.debug("checkBdsPhyState - Start physical layer check")
        
        // Record start time for first call
        if (mPhyCheckStartTime == 0L) {
            mPhyCheckStartTime = System.currentTimeMillis()
            mLogger.debug("checkBdsPhyState - First check, set start time: $mPhyCheckStartTime")
        }
        
        // Query BDS state through satellite service
        var ret = 2
        mLogger.debug("checkBdsPhyState - Send readRsmcFile command")
        mRsmcClient?.readRsmcFile(ret)
        // Set delay to check physical layer response
        val currentTime = System.currentTimeMillis()
        mLogger.debug("checkBdsPhyState - Set retry after 1 second, current time: $currentTime")
        mHandler?.sendEmptyMessageDelayed(EVENT_BDS_CHECK_PHY_STATUS, 1000)
        mLogger.debug("checkBdsPhyState - Retry message sent, expected to trigger in 1 second")
    }

    /*
        检测RIL层是否有加载BDS模块
     */
    private fun checkBdsRilState() {
        mLogger.debug("checkBdsRilState - Start RIL state check")
        
        // Record start time for first call
        if (mRilCheckStartTime == 0L) {
            mRilCheckStartTime = System.currentTimeMillis()
        }
        
        // Query BDS state through the RSMC client
        mLogger.debug("checkBdsRilState - Send queryState command")
        mRsmcClient?.queryState()
        // Set delay to check RIL layer response
        val currentTime = System.currentTimeMillis()
        mLogger.debug("checkBdsRilState - Set retry after 1 second, current time: $currentTime")
        mHandler?.sendEmptyMessageDelayed(EVENT_BDS_CHECK_RIL_STATUS, 1000)
        mLogger.debug("checkBdsRilState - Retry message sent, expected to trigger in 1 second")
    }

    // BDS state check method - starts with the RIL layer check
    private fun checkBdsState(): Boolean {
        mLogger.debug("checkBdsState")
        
        // Check if BDS is already in ready state
        if (isBdsReady()) {
            mLogger.debug("BDS already ready, returning success")
            // BDS is already ready, trigger success callback immediately
            onBdsEnableSuccess()
            return true
        }
        
        // Start RIL layer state check process
        checkBdsRilState()
        return false
    }

    // BytesToString
    private fun bytesToString(bytes: ByteArray, len: Int): String {
        // Printable ASCII from 32 to 126 is copied as is. Any other byte becomes "?" followed by
        // its signed value. For example, 0x0A gives "?10" and 0xFF gives "?-1", because Byte
        // values of 128 and above are negative.
        val sb = StringBuilder()
        for (i in 0 until len) {
            if (32 <= bytes[i] && bytes[i] < 127) {
                sb.append(Char(bytes[i].toUShort()))
            } else {
                sb.append("?").append(bytes.get(i))
            }
        }
        return sb.toString()
    }

    /**
     * Send the disable command to the BDS chip
     */
    private fun disableBdsChip() {
        mLogger.debug("disableBdsChip")
        mLogger.debug("disableBdsChip - mIsBdsDisableInProgress: $mIsBdsDisableInProgress")
        
        // Send HIGEO_CMD=A,3 command to disable BDS chip
        val cmdData = "A,3"
        mLogger.debug("disableBdsChip - mRsmcClient: $mRsmcClient, data: $cmdData")
        
        if (mRsmcClient != null) {
            mLogger.debug("disableBdsChip - About to call writeRsmcFile with HIGEO_CMD")
            mRsmcClient?.writeRsmcFile(
                0,
                3,
                cmdData.toByteArray()
            )
            mLogger.debug("disableBdsChip - Disable command sent to hardware")
        } else {
            mLogger.error("disableBdsChip - mRsmcClient is null, cannot send disable command")
        }
    }

    /*
        RIL检测BDS模块成功后只发送启动指令，不需要判断是否回复"[$GPGGA, I, I, M, W]"
     */
    private fun enableBdsChip() {
        mLogger.debug("enableBdsChip")
        var hiCmd = "A,2"
        mRsmcClient?.writeRsmcFile(
            0,
            3,
            hiCmd.toByteArray()
        )
        
        // Start physical layer state check after writeRsmcFile command is sent
        // Set delay to check physical layer state after 5 seconds
        mLogger.debug("enableBdsChip - Set physical layer check after 5 seconds")
        // The first PHY poll runs 5 s after the write. Each poll then sends readRsmcFile and
        // queues the next one 1 s later.
        mHandler?.sendEmptyMessageDelayed(EVENT_BDS_CHECK_PHY_STATUS, 5000) // 5 seconds delay
    }

    private fun initBdClient() {
        mLogger.debug("initBdClient new SatelliteBdClient")
        // A new client and callback are made on every cycle, so responses are handled against the
        // current flags.
        mRsmcClient = SatelliteRsmcClient()
        mLogger.debug("initBdClient new BdCallback")
        mCallback = BdCallback()
        mRsmcClient?.setCallback(mCallback)
    }

    /**
     * Check if BDS is completely disabled and ready for next test
     * This method verifies that all BDS-related flags are in their inactive state
     */
    private fun isBdsCompletelyDisabled(): Boolean {
        // All four flags are false only after the disable result has been handled and before the
        // next start.
        return !mBdsStateReady && 
               !mBdsModuleLoaded && 
               !mIsBdsEnableInProgress && 
               !mIsBdsDisableInProgress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLogger.debug("onCreate")
        setContentView(R.layout.activity_satcom_aging_bootup)
        mHandler = ViewHandler(mainLooper)
        mLogger.debug("onCreate - mHandler initialized: $mHandler")
        initView()
        
        // Check for 806 test flag and handle 806 test mode
        val bundle = intent.extras
        // Any extras at all switch on mTestFlag806 mode. The button layout from initView is
        // already in place when this happens.
        if (null != bundle) {
            mTestDuration = bundle.getLong("test_duration")
            mLogger.debug("onCreate mTestDuration: $mTestDuration")
            mTestFlag806 = true
            mLogger.debug("onCreate - mTestFlag806 set to true")
        }
    }

    override fun onDestroy() {
        mLogger.debug("onDestroy - mTestFlag806: $mTestFlag806")
        
        // Clean up resources if BDS is still enabled
        if (mBdsStateReady && !mIsBdsDisableInProgress) {
            mLogger.debug("onDestroy - BDS still enabled, force disable")
            mIsBdsDisableInProgress = true
            disableBdsChip()
        }
        
        if (mTestFlag806) {
            mLogger.debug("onDestroy - Cleaning up resources in 806 test mode")
        }
        // Remove any pending callbacks
        mHandler?.removeCallbacksAndMessages(null)
        mAnimHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * In mTestFlag806 mode the first resume starts the run. mStartTime stays set until stopWork, so
     * later resumes leave the running test alone.
     */
    override fun onResume() {
        super.onResume()
        mLogger.debug("onResume mTestFlag806: $mTestFlag806, mIsBdsEnableInProgress: $mIsBdsEnableInProgress, mIsBdsDisableInProgress: $mIsBdsDisableInProgress")
        
        // Auto start 806 test if flag is set
        if (mTestFlag806 && mStartTime == 0L) {
            mLogger.debug("onResume - Starting 806 test automatically")
            startWork()
            startSatelliteBootupProcess()
        }
    }

    fun isBdsReady(): Boolean {
        // Ready once the BDS chip enable has succeeded
        return mBdsStateReady
    }

    private fun isResponseValid(responseData: String?): Boolean {
        // In module-only test, always return true if we have any response
        return responseData != null && responseData.length > 0
    }

    private fun onBdsDisableFail(reason: String) {
        mLogger.debug("onBdsDisableFail: $reason")
        mBdsStateReady = false
        mBdsModuleLoaded = false
        mIsBdsDisableInProgress = false
        // Increment test count when disable fails
        mBdsTestTimes++
        mLogger.debug("onBdsDisableFail - BDS test completed (failed), mBdsTestTimes: $mBdsTestTimes, mNeedTestTimes: $mNeedTestTimes")
        
        // Update UI - enable start button on failure
        mHandler?.post {
            try {
                mStartBt?.isEnabled = true
                mLogger.debug("onBdsDisableFail - mStartBt enabled on main thread")
            } catch (e: IllegalStateException) {
                mLogger.error("onBdsDisableFail - Exception in UI operation: ${e.message}")
            }
        }
        
        // Add disable fail record
        addRecord(mBdsTestTimes.toString(), "去使能", "失败: $reason")
        
        // Check BDS completely disabled status
        val isCompletelyDisabled = isBdsCompletelyDisabled()
        mLogger.debug("BDS completely disabled: $isCompletelyDisabled")
        
        // Check if we need to continue with next BDS test (always continue on failure)
        if (mBdsTestTimes < mNeedTestTimes && !mStopFlag && !isOverTime()) {
            mLogger.debug("onBdsDisableFail - Continue with next BDS test after ${mIntervalTime}ms (even on failure)")
            // Add test loop continuation record
            addRecord(
                (mBdsTestTimes + 1).toString(),
                "测试循环",
                "失败后继续下次测试 (${mBdsTestTimes + 1}/$mNeedTestTimes)"
            )
            // Send delayed message to start next test
            mHandler?.sendEmptyMessageDelayed(EVENT_BDS_START_NEXT_TEST, mIntervalTime)
        } else {
            mLogger.debug("onBdsDisableFail - All BDS tests completed or stopped, mBdsTestTimes: $mBdsTestTimes, mNeedTestTimes: $mNeedTestTimes, mStopFlag: $mStopFlag")
            // Add final completion record
            addRecord(
                mBdsTestTimes.toString(),
                "测试完成", 
                "失败后所有测试完成 (${mBdsTestTimes}/$mNeedTestTimes)"
            )
            // Show final test completion status
            finishActivity()
        }
    }
    
    private fun onBdsDisableSuccess() {
        mLogger.debug("onBdsDisableSuccess")
        mBdsStateReady = false
        mBdsModuleLoaded = false
        mIsBdsDisableInProgress = false
        // Increment test count when disable succeeds
        mBdsTestTimes++
        mLogger.debug("onBdsDisableSuccess - BDS test completed, mBdsTestTimes: $mBdsTestTimes, mNeedTestTimes: $mNeedTestTimes")
        
        // Update UI - enable start button on success
        mHandler?.post {
            try {
                mStartBt?.isEnabled = true
                mLogger.debug("onBdsDisableSuccess - mStartBt enabled on main thread")
            } catch (e: IllegalStateException) {
                mLogger.error("onBdsDisableSuccess - Exception in UI operation: ${e.message}")
            }
        }
        
        // Add disable success record
        addRecord(mBdsTestTimes.toString(), "去使能", "成功")
        
        // Check BDS completely disabled status
        val isCompletelyDisabled = isBdsCompletelyDisabled()
        mLogger.debug("BDS completely disabled: $isCompletelyDisabled")
        
        // Check if we need to continue with next BDS test
        if (mBdsTestTimes < mNeedTestTimes && !mStopFlag && !isOverTime()) {
            mLogger.debug("onBdsDisableSuccess - Continue with next BDS test after ${mIntervalTime}ms")
            // Add test loop continuation record
            addRecord(
                (mBdsTestTimes + 1).toString(),
                "测试循环(${mBdsTestTimes + 1}/$mNeedTestTimes)",
                "继续下次测试"
            )
            // Send delayed message to start next test
            mHandler?.sendEmptyMessageDelayed(EVENT_BDS_START_NEXT_TEST, mIntervalTime)
            mLogger.debug("Scheduled next test to start in ${mIntervalTime}ms")
        } else {
            mLogger.debug("onBdsDisableSuccess - All BDS tests completed or stopped, mBdsTestTimes: $mBdsTestTimes, mNeedTestTimes: $mNeedTestTimes, mStopFlag: $mStopFlag")
            // Add final completion record
            addRecord(
                mBdsTestTimes.toString(),
                "测试完成", 
                "成功 (${mBdsTestTimes}/$mNeedTestTimes)"
            )
            // Show final test completion status
            finishActivity()
        }
    }

    /**
     * No further cycle is scheduled and finishActivity is not called. The run stops here until
     * Start is pressed again.
     */
    private fun onBdsEnableFail(reason: String) {
        mLogger.debug("onBdsEnableFail: $reason")
        mBdsStateReady = false
        mIsBdsEnableInProgress = false
        
        // Update UI - enable start button on failure
        mHandler?.post {
            try {
                mStartBt?.isEnabled = true
                mLogger.debug("onBdsEnableFail - mStartBt enabled on main thread")
            } catch (e: IllegalStateException) {
                mLogger.error("onBdsEnableFail - Exception in UI operation: ${e.message}")
            }
        }
        
        // Add enable fail record
        addRecord((mBdsTestTimes + 1).toString(), "启动", "失败: $reason")
    }
    
    private fun onBdsEnableSuccess() {
        mLogger.debug("onBdsEnableSuccess")
        try {
            mBdsStateReady = true
            mLogger.debug("onBdsEnableSuccess - mBdsStateReady set to true")
            mIsBdsEnableInProgress = false
            mLogger.debug("onBdsEnableSuccess - mIsBdsEnableInProgress set to false")
            
            // Update UI - enable start button on success
            mHandler?.post {
                try {
                    mStartBt?.isEnabled = true
                    mLogger.debug("onBdsEnableSuccess - mStartBt enabled on main thread")
                } catch (e: IllegalStateException) {
                    mLogger.error("onBdsEnableSuccess - Exception in UI operation: ${e.message}")
                }
            }
            
            addRecord((mBdsTestTimes + 1).toString(), "启动", "成功")
            mLogger.debug("onBdsEnableSuccess - addRecord completed")
            
            // Start disable process after a short delay
            mLogger.debug("onBdsEnableSuccess - Starting disable process...")
            mLogger.debug("onBdsEnableSuccess - mHandler: $mHandler")
            mLogger.debug("onBdsEnableSuccess - mRsmcClient: $mRsmcClient")
            
            startBdsDisableProcess()
            mLogger.debug("onBdsEnableSuccess - Disable process started successfully")
        } catch (e: IllegalStateException) {
            mLogger.error("onBdsEnableSuccess - Exception: ${e.message}")
        }
    }

    private inner class BdCallback : ISatelliteRsmcClientCallback {
        override fun onRsmcData(rsmcFileId: Int, channel: Int, data: ByteArray?) {
            mLogger.debug("Not yet implemented")
        }

        public override fun onRsmcSatelliteOn(satellite: Int): Unit {
            mLogger.debug("BdCallback bdStateChanged: $satellite")
            // Handle BDS state changes - update state
            if (mIsBdsEnableInProgress) {
                // Only handle success case, let retry mechanism handle failures
                if (satellite == 1) {
                    mLogger.debug("BDS module loaded via state change - Success")
                    // Remove any existing retry messages on success
                    mHandler?.removeMessages(EVENT_BDS_CHECK_RIL_STATUS)
                    mLogger.debug("BdCallback - Remove retry message on success")
                    mBdsModuleLoaded = true
                    // Reset RIL check start time on success
                    mRilCheckStartTime = 0
                    // Module loaded, now enable the chip
                    enableBdsChip()
                } else {
                    // A "not loaded" answer is not final. The 1 s poll keeps asking until a
                    // success arrives or the 10 s timeout calls onBdsEnableFail.
                    mLogger.debug("BDS module not loaded via state change - Failed, waiting for retry")
                    // Don't stop retry mechanism on failure, let it continue
                    // Don't remove EVENT_BDS_CHECK_RIL_STATUS, let retry continue
                    mLogger.debug("BdCallback - Don't remove retry message on failure, let retry mechanism continue")
                }
            } else {
                val msg = mViewHandler?.obtainMessage(EVENT_UPDATE_MODULE_LOADED_STATE)
                // Outside an enable phase, the state is passed on as a module-loaded update. arg1
                // is 1 for loaded and 0 for not loaded, and arg2 1 marks it final.
                if (satellite == 1) {
                    msg?.obj = BDS_MODULE_LOADED_MSG
                    msg?.arg1 = 1 // true
                } else {
                    msg?.obj = BDS_MODULE_NOT_LOADED_MSG
                    msg?.arg1 = 0 // false
                }
                msg?.arg2 = 1 // isFinal = true
                mViewHandler?.sendMessage(msg!!)
            }
        }

        override fun onServiceConnect(connect: Boolean) {
            mLogger.debug("BdCallback onServiceConnect: $connect")
        }

        override fun onStateChanged(onoff: Boolean) {
            // This is the key callback for queryBdStateResponse
            // When true, it means BDS module is loaded at RIL layer
            mLogger.debug("BdCallback queryBdStateResponse: $onoff")
            // Update module loaded state based on response
            if (mIsBdsEnableInProgress) {
                // Only handle success case, let retry mechanism handle failures
                if (onoff) {
                    mLogger.debug("BDS RIL state check success via queryStateResponse - Success")
                    // Remove any existing retry messages on success
                    mHandler?.removeMessages(EVENT_BDS_CHECK_RIL_STATUS)
                    mBdsModuleLoaded = true
                    // Reset RIL check start time on success
                    mRilCheckStartTime = 0
                    // Module loaded, now enable the chip
                    enableBdsChip()
                } else {
                    mLogger.debug("BDS RIL state check failed via queryStateResponse - Failed, waiting for retry")
                    // Don't stop retry mechanism on failure, let it continue
                    // Don't remove EVENT_BDS_CHECK_RIL_STATUS, let retry continue
                }
            } else {
                val msg = mViewHandler?.obtainMessage(EVENT_UPDATE_MODULE_LOADED_STATE)
                if (onoff) {
                    msg?.obj = BDS_MODULE_LOADED_MSG
                    msg?.arg1 = 1 // true
                } else {
                    msg?.obj = BDS_MODULE_NOT_LOADED_MSG
                    msg?.arg1 = 0 // false
                }
                msg?.arg2 = 1 // isFinal = true
                mViewHandler?.sendMessage(msg!!)
            }
        }

        override fun onError(error: Int) {
            mLogger.debug("BdCallback writeRsmcFileResponse: $error")
            // Handle write response
            if (error == 1) {
                // Write was successful
                if (mIsBdsEnableInProgress) {
                    mLogger.debug("BDS chip enable command sent successfully")
                } else if (mIsBdsDisableInProgress) {
                    mLogger.debug("BDS chip disable command sent successfully")
                    // Mark disable as successful
                    onBdsDisableSuccess()
                }
            } else {
                // Write failed
                if (mIsBdsEnableInProgress) {
                    mLogger.debug("BDS chip enable command failed")
                    onBdsEnableFail("Chip enable command send failed")
                } else if (mIsBdsDisableInProgress) {
                    mLogger.debug("BDS chip disable command failed")
                    onBdsDisableFail("Chip disable command send failed")
                }
            }
        }

        /**
         * Any non-empty reply counts as the chip answering. Callers must pass a length no larger
         * than data.size, because bytesToString indexes up to length.
         */
        override fun onRsmcResponse(length: Int, data: ByteArray?) {
            mLogger.debug("BdCallback readRsmcFileResponse: $length")
            
            // Handle read response - check if BDS is responding
            if (length > 0) {
                val responseStr = data?.let { bytesToString(it, length) }
                mLogger.debug("BDS physical state check response: $responseStr")
                
                // Check if this is a valid BDS response
                val isValidResponse = responseStr?.let { isResponseValid(it) } ?: false
                
                if (isValidResponse && mIsBdsEnableInProgress) {
                    mLogger.debug("BDS physical state check success - Success")
                    // Remove any existing retry messages on success
                    mHandler?.removeMessages(EVENT_BDS_CHECK_PHY_STATUS)
                    // Reset PHY check counter on success
                    mPhyCheckStartTime = 0
                    // Enable success - BDS is responding with valid data
                    onBdsEnableSuccess()
                    // Note: Disable process will be started from onBdsEnableSuccess
                } else {
                    mLogger.debug("BDS physical state check failed - Failed, waiting for retry")
                    // Don't stop retry mechanism on failure, let it continue
                    // Don't remove EVENT_BDS_CHECK_PHY_STATUS, let retry continue
                }
            } else {
                mLogger.debug("BDS physical state check failed - no data, waiting for retry")
                // Don't stop retry mechanism on failure, let it continue
                // Don't remove EVENT_BDS_CHECK_PHY_STATUS, let retry continue
            }
        }
    }

    private inner class ViewHandler(looper: Looper) :
        Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mLogger.debug("handleMessage msg.what: {}", msg.what)
            mLogger.debug("handleMessage - mIsBdsEnableInProgress: $mIsBdsEnableInProgress, mIsBdsDisableInProgress: $mIsBdsDisableInProgress")

            when (msg.what) {
                EVENT_UPDATE_LOG -> {
                    mLogFragment?.addRecord(msg.obj as SatcomAgingTRecord)
                }
                
                EVENT_BDS_CHECK_RIL_STATUS -> {
                    mLogger.debug("EVENT_BDS_CHECK_RIL_STATUS retry - mIsBdsEnableInProgress: $mIsBdsEnableInProgress, mRilCheckStartTime: $mRilCheckStartTime")
                    
                    if (mIsBdsEnableInProgress && mRilCheckStartTime > 0) {
                        
                        // Calculate current time when retry is executed
                        val currentTime = System.currentTimeMillis()
                        // Integer division truncates the elapsed time to whole seconds. At 9999 ms
                        // this gives 9, so the query is sent again. At 10000 ms it gives 10, which
                        // fails the enable. With a 1 s poll, that is about ten queryState calls.
                        val duration = (currentTime - mRilCheckStartTime) / 1000
                        
                        mLogger.debug("EVENT_BDS_CHECK_RIL_STATUS - Elapsed time: ${duration}s, timeout: 10s")
                        
                        if (duration >= 10) {
                            mLogger.debug("RIL check timeout after ${duration}s - Stop retry")
                            // Execute enable fail immediately when timeout
                            onBdsEnableFail("RIL state check timeout(${duration}s)")
                        } else {
                            // Resend RIL check command
                            mLogger.debug("RIL check retry after ${duration}s - Resend queryState command")
                            checkBdsRilState()
                        }
                    } else {
                        mLogger.debug("EVENT_BDS_CHECK_RIL_STATUS - Conditions not met, skip retry")
                        if (!mIsBdsEnableInProgress) mLogger.debug("EVENT_BDS_CHECK_RIL_STATUS - mIsBdsEnableInProgress is false")
                        if (mRilCheckStartTime <= 0) mLogger.debug("EVENT_BDS_CHECK_RIL_STATUS - mRilCheckStartTime is 0")
                    }
                }
                
                EVENT_BDS_CHECK_PHY_STATUS -> {
                    mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS retry - mIsBdsEnableInProgress: $mIsBdsEnableInProgress, mPhyCheckStartTime: $mPhyCheckStartTime")
                    
                    // Initialize start time on first call
                    if (mPhyCheckStartTime == 0L) {
                        mPhyCheckStartTime = System.currentTimeMillis()
                        mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS - First check, set start time: $mPhyCheckStartTime")
                    }
                    
                    if (mIsBdsEnableInProgress && mPhyCheckStartTime > 0) {
                        
                        // Calculate current time when retry is executed
                        val currentTime = System.currentTimeMillis()
                        val duration = (currentTime - mPhyCheckStartTime) / 1000
                        
                        mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS - Elapsed time: ${duration}s, timeout: 10s")
                        
                        if (duration >= 10) {
                            mLogger.debug("Physical check timeout after ${duration}s - Stop retry")
                            // Execute enable fail immediately when timeout
                            onBdsEnableFail("Physical layer check timeout(${duration}s)")
                        } else {
                            // Resend physical check command
                            mLogger.debug("Physical check retry after ${duration}s - Resend readRsmcFile command")
                            checkBdsPhyState()
                        }
                    } else {
                        mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS - Conditions not met, skip retry")
                        if (!mIsBdsEnableInProgress) mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS - mIsBdsEnableInProgress is false")
                        if (mPhyCheckStartTime <= 0) mLogger.debug("EVENT_BDS_CHECK_PHY_STATUS - mPhyCheckStartTime is 0")
                    }
                }
                
                EVENT_BDS_DISABLE_CHIP -> {
                    mLogger.debug("EVENT_BDS_DISABLE_CHIP - Send disable command")
                    mLogger.debug("EVENT_BDS_DISABLE_CHIP - mIsBdsDisableInProgress: $mIsBdsDisableInProgress")
                    mLogger.debug("EVENT_BDS_DISABLE_CHIP - mIsBdsEnableInProgress: $mIsBdsEnableInProgress")
                    
                    // The flag check means a delayed message outliving the disable phase sends no
                    // command.
                    if (mIsBdsDisableInProgress) {
                        mLogger.debug("EVENT_BDS_DISABLE_CHIP - Calling disableBdsChip()")
                        // Disable the BDS chip
                        disableBdsChip()
                    } else {
                        mLogger.warn("EVENT_BDS_DISABLE_CHIP - mIsBdsDisableInProgress is false, skipping disable")
                    }
                }
                
                EVENT_BDS_START_NEXT_TEST -> {
                    mLogger.debug("EVENT_BDS_START_NEXT_TEST - Starting next BDS test")
                    mLogger.debug("EVENT_BDS_START_NEXT_TEST - mBdsTestTimes: $mBdsTestTimes, mNeedTestTimes: $mNeedTestTimes, mStopFlag: $mStopFlag, mTestFlag806: $mTestFlag806")
                    
                    // Check if we should continue with next test
                    val shouldContinue = mBdsTestTimes < mNeedTestTimes && !mStopFlag && !isOverTime()
                    mLogger.debug("EVENT_BDS_START_NEXT_TEST - Should continue: $shouldContinue (mBdsTestTimes < mNeedTestTimes: ${mBdsTestTimes < mNeedTestTimes}, !mStopFlag: ${!mStopFlag}, !isOverTime: ${!isOverTime()})")
                    
                    if (shouldContinue) {
                        mLogger.debug("EVENT_BDS_START_NEXT_TEST - Starting satellite bootup process for test ${mBdsTestTimes + 1}")
                        // Start next satellite bootup process
                        startSatelliteBootupProcess()
                    } else {
                        mLogger.debug("EVENT_BDS_START_NEXT_TEST - All tests completed or stopped, showing completion status")
                        if (mTestFlag806) {
                            stopWork()
                        } else {
                            finishActivity()
                        }
                    }
                }
            }
        }
    }

}
