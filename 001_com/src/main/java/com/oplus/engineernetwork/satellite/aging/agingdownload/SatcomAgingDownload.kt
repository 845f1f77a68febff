/*
 * Runs a repeated satellite firmware download test, one download per round, and reports PASS or
 * FAIL to the caller when it ends. startOneTest marks a round as running in SharedPreferences,
 * clears a system property and asks RadioManager to download. The ViewHandler then reads that
 * property every 10 seconds to get the round's result, logs it to the record fragment, and either
 * starts the next round or calls stopWork. A stop request from the button or three quick
 * volume-down presses sets a second persisted flag, and message 1003 waits until the running round
 * clears its flag before it finishes. When the activity is started with extras, it runs on its own
 * from onResume and keeps moving its layout around the screen.
 */
package com.oplus.engineernetwork.satellite.aging.agingdownload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemProperties
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.oplus.engineernetwork.satellite.R
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTRecord
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTestRecordFragment
import com.oplus.telephony.RadioManager
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

/**
 * Messages 1000 (add record), 1001 (read result), 1002 (RPC reply) and 1003 (wait to finish) drive
 * all test steps on the main looper.
 */
class SatcomAgingDownload : FragmentActivity() {

    private val logger: Logger = LoggerFactory.getLogger(SatcomAgingDownload::class.java)
    private var testTimesEdit: EditText? = null
    private var intervalTimeEdit: EditText? = null
    private var startButton: Button? = null
    private var stopButton: Button? = null
    private var rootLayout: RelativeLayout? = null
    private var handler: Handler? = null
    private var testRecordFragment: SatcomAgingTestRecordFragment? = null
    /**
     * Round count; after each result it is compared with agingTimes to decide whether another
     * round starts.
     */
    private var needTestTimes =1
    private var intervalTime = 10000L
    /**
     * One-based number of the current round, incremented in startOneTest and used as the record
     * id.
     */
    private var agingTimes = 0
    /**
     * Number of result reads in the current round that found the property still "0"; at 20 the
     * round counts as a timeout.
     */
    private var resultTime = 0
    private var stopped = false
    private var testDuration = (5 * 60 * 1000).toLong()
    private var startTime: Long = 0L
    /**
     * Set in onCreate whenever the launching intent has extras; it enables auto-start in onResume
     * and the moving layout.
     */
    private var testFlag = false
    private var failTimes = 0
    private var resetCount = 0

    /**
     * Counts volume-down presses that each come within 500 ms of the previous one; three of them
     * request a stop.
     */
    private var keyPressCount = 0
    private var lastKeyTime: Long = 0
    //定义一个字符串常量，作为SharedPreferences文件的名称
    private val downloadStatusPrefs = "down_load_status"
    /**
     * One preference file holds the "round running" flag, and this one holds the "stop requested"
     * flag.
     */
    private val finishStatusPrefs = "finish_download_status"
    //定义一个按键拦截器，用于监听按键事件
    private val keyEventInterceptor =  KeyEventInterceptor(this, "SatcomAgingDownload", null)

    private fun addRecord(testingId: String, testingItem: String, result: String) {
        logger.debug("addRecord: testingId: $testingId, testingTtem: $testingItem, result: $result")
        // The record goes through the handler, so the fragment is always updated on the main
        // looper by message 1000.
        val msg = handler?.obtainMessage(1000)
        msg?.obj = SatcomAgingTRecord(testingId, testingItem, result)
        handler?.sendMessage(msg!!)

    }
    // 每秒移动一次根布局
    private val moveHandler: Handler = object : Handler() {
        // Each tick first queues the next tick after 1 s and then shifts the layout. For example,
        // starting at 0/0 the top margin goes 90, 180 … 810 while the left margin grows by 15 to
        // 135; on the tenth tick the top margin reaches 900, so both margins reset to 0.
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            sendEmptyMessageDelayed(100, 1000)
            val layoutParams = rootLayout?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin += 90
            if (layoutParams.topMargin < 900) {
                layoutParams.leftMargin += 15
            } else {
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 0
            }
            logger.info("moveHandler:topMargin:${layoutParams.topMargin},leftMargin:${layoutParams.leftMargin}")
            rootLayout?.layoutParams = layoutParams
        }
    }

    private fun finishActivity(){
        logger.debug("finishActivity")
        val intent = Intent()
        // Any failed round makes the whole run FAIL. The result code is RESULT_OK either way, so
        // callers must read the extra.
        if(failTimes>0){
            intent.putExtra("satcom_download_aging_test_result", "FAIL")
        } else {
            intent.putExtra("satcom_download_aging_test_result", "PASS")
        }
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    private fun initView() {
        logger.debug("initView")
        val textView : TextView? = findViewById(R.id.big_title)
        if(textView!=null){
            textView.text = getString(R.string.satcom_download_aging)
        }
        testTimesEdit = findViewById(R.id.id_satcom_aging_download_times_edit)
        intervalTimeEdit = findViewById(R.id.satcom_aging_download_interval_time_edit)
        startButton = findViewById(R.id.id_satcom_aging_download_start_button)
        stopButton = findViewById(R.id.id_satcom_aging_download_stop_button)
        testTimesEdit?.setText("10")
        // Clears flags persisted by an earlier run, because a leftover 1 would block startWork or
        // startOneTest.
        setDownloadStatus(0)
        setFinishDownloadStatus(0)
        testTimesEdit?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val timesString = testTimesEdit?.text.toString()
                logger.debug("mTestTimeEdit change: $timesString")
                // A blank or non-numeric entry becomes 0, so the next result ends the run.
                needTestTimes = timesString.toIntOrNull() ?: 0
                logger.debug("mNeedTestTimes: $needTestTimes")
            }
        })
        intervalTimeEdit?.setText("10")
        intervalTimeEdit?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val intervalTimestr = intervalTimeEdit?.text.toString()
                logger.debug("mIntervalTimeEdit change: $intervalTimestr")
                intervalTime = intervalTimestr.toLongOrNull() ?: 0L
                logger.debug("mNeedTestTime: $intervalTime")
            }

        })

        startButton?.setOnClickListener {
            logger.debug("mStartBt")
            Toast.makeText(this,"开始下载...",Toast.LENGTH_SHORT).show()
            startWork()
        }
        stopButton?.setOnClickListener {
            logger.debug("mStopBt")
            Toast.makeText(this,"等待当次下载完成后退出(等待1分钟左右...)",Toast.LENGTH_SHORT).show()
            // Only requests the stop; the current round keeps running, and 1003 polls until its
            // running flag is cleared.
            setFinishDownloadStatus(1)
            handler?.sendEmptyMessage(1003)
        }

        testRecordFragment = SatcomAgingTestRecordFragment()
        this.supportFragmentManager.beginTransaction().replace(
            R.id.id_satcom_aging_download_testrecord_container,
            testRecordFragment!!
        ).commit()
    }
    /**
     * Removing every pending handler message stops later result reads and 1003 retries from firing
     * after finish.
     */
    private fun stopWork(){
        logger.debug("stopWork")
        stopped = true
        startTime = 0
        handler?.removeCallbacksAndMessages(null)
        if(testFlag){
            moveHandler.removeMessages(100)
        }
        finishActivity()
    }

    private fun startWork(){
        logger.debug("startWork")
        // In auto mode the whole content is swapped for the moving layout, and any earlier tick is
        // removed so only one tick chain runs.
        if(testFlag) {
            setContentView(R.layout.activity_satcom_aging_download_moving)
            rootLayout = findViewById<RelativeLayout>(R.id.rootView)
            moveHandler.removeMessages(100)
            moveHandler.sendEmptyMessageDelayed(100, 1000)
        }
        stopped = false
        // failTimes is cleared only before the first round, so resuming mid-run keeps earlier
        // failures.
        if (agingTimes == 0) failTimes = 0
        resetCount = 0
        startTime = System.nanoTime() / 1000000
        logger.debug("startWork mStartTime: $startTime")
        // A persisted running flag means a round is already in progress, as on a second onResume,
        // so no new download starts.
        if(getDownloadStatus()!=0) {
            logger.debug("download running")
        }else{
            startOneTest()
        }

    }

    /**
     * Both flag readers return 0 when the key is absent.
     */
    fun getDownloadStatus():Int{
        val sharedPreferences = getSharedPreferences(downloadStatusPrefs, Context.MODE_PRIVATE)
        // 从 SharedPreferences 中读取整数值，如果不存在则返回默认值 0
        return sharedPreferences.getInt("downloadstatus", 0)
    }
    fun getFinishDownloadStatus():Int{
        val sharedPreferences = getSharedPreferences(finishStatusPrefs, Context.MODE_PRIVATE)
        // 从 SharedPreferences 中读取整数值，如果不存在则返回默认值 0
        return sharedPreferences.getInt("finishdownloadstatus", 0)
    }
    /**
     * apply() updates the in-memory preferences at once, so a get right after this sees the new
     * value.
     */
    fun setDownloadStatus(downLoadStatus:Int){
        val sharedPreferences = getSharedPreferences(downloadStatusPrefs, Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = sharedPreferences.edit()
        // 将要写入的数据存储在键值对中
        editor.putInt("downloadstatus", downLoadStatus)
        // 提交更改
        editor.apply()
    }
    fun setFinishDownloadStatus(finishDownLoadStatus:Int){
        val sharedPreferences = getSharedPreferences(finishStatusPrefs, Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = sharedPreferences.edit()
        // 将要写入的数据存储在键值对中
        editor.putInt("finishdownloadstatus", finishDownLoadStatus)
        // 提交更改
        editor.apply()
    }
    private fun startRpcDownload(msg: Message){
        logger.debug("startAgeTestRpcDownLoad")
        // The reply message 1002 is handed to the radio layer; its handler only logs it.
        RadioManager.getInstance().satelliteFirmwareDownLoad(msg);
    }
    private fun startOneTest(){
        //如果已经处于结束则不再发下载
        if (getFinishDownloadStatus()==0) {
            resultTime = 0
            agingTimes++
            logger.debug("testOne mAgingTimes: $agingTimes")
            setDownloadStatus(1)
            // The property is reset to "0" before the download, so the 1001 reads see only this
            // round's outcome.
            SystemProperties.set("persist.vendor.oplus.radio.downloadstatus","0")
            val msg = handler?.obtainMessage(1002)
            startRpcDownload(msg!!)
            // The first result read comes 10 seconds after the download request.
            handler?.sendEmptyMessageDelayed(1001, 1000 * 10)
        }else{
            logger.debug("finishdownload running")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        setContentView(R.layout.activity_satcom_aging_download)
        handler = ViewHandler(this.mainLooper)
        this.initView()
        // Any extras switch on auto mode; the duration comes from the "test_duration" key, or 0 if
        // that key is absent.
        val bundle = this.intent.extras
        if (bundle != null) {
            testDuration = bundle.getLong("test_duration")
            logger.debug("onCreate mTestDuration: $testDuration")
            testFlag = true
        }
    }
    inner class ViewHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("handleMessage msg.what: {}", msg.what)
            when (msg.what) {
                // 结束下载
                1003 -> {
                    // Retries every second while a round is marked running, so stopWork waits for
                    // the current download to finish.
                    if (getDownloadStatus() == 1) {
                        this.sendEmptyMessageDelayed(1003, 1000)
                    } else {
                        logger.debug("EVENT_FINISH_DOWNLOAD")
                        stopWork()
                    }
                }
                // 更新测试记录
                1000 -> {
                    if(testRecordFragment!=null) {
                        val agingDownloadTRecord: SatcomAgingTRecord = msg.obj as SatcomAgingTRecord
                        testRecordFragment?.addRecord(agingDownloadTRecord)
                    }
                }
                // RPC 下载返回
                1002 ->{
                    logger.debug("EVENT_RPC_DOWNLOAD result");
                }
                // 查询下载结果
                1001 ->{
                    // "0" means still downloading and "1" means success. Any other value neither
                    // records a result nor queues another read.
                    val resultstr: String = SystemProperties.get("persist.vendor.oplus.radio.downloadstatus", "");
                    logger.debug("EVENT_GET_DOWNLOAD_RESULT resultstr: $resultstr")
                    if (resultstr == "0"){
                        resultTime++;
                        logger.debug("EVENT_GET_DOWNLOAD_RESULT mGetResultTime: $resultTime");
                        // Reads repeat every 10 s, so a round times out after about 20 × 10 s =
                        // 200 s.
                        if(resultTime < 20){
                            this.sendEmptyMessageDelayed(1001,1000*10)
                        }else{
                            logger.error("EVENT_GET_DOWNLOAD_RESULT download timeout")
                            addRecord(agingTimes.toString(),"download","fail")
                            failTimes++
                            if(agingTimes<needTestTimes){
                                // The running flag is cleared before the next round; if a stop was
                                // requested, startOneTest then does nothing and 1003 can finish.
                                setDownloadStatus(0)
                                startOneTest()
                            }
                            else{
                                logger.debug("download time full,stop work")
                                stopWork()
                            }
                        }
                    }else if (resultstr == "1"){
                        // Example: with needTestTimes 10, the pass of round 10 fails the
                        // agingTimes < needTestTimes check, so the run ends.
                        addRecord(agingTimes.toString(),"download","pass")
                        if(agingTimes<needTestTimes){
                            setDownloadStatus(0)
                            startOneTest()
                        }
                        else{
                            logger.debug("download time full,stop work")
                            stopWork()
                        }
                    }
                }
            }

        }

    }

    /**
     * Clears both handlers so no queued read, stop retry or layout tick runs after the activity is
     * gone.
     */
    override fun onDestroy() {
        logger.debug("onDestroy agingdownload")
        handler?.removeCallbacksAndMessages(null)
        moveHandler.removeCallbacksAndMessages(null)
        keyEventInterceptor.unregisterInterceptor()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val downTime = System.currentTimeMillis()
                // 判断是否是短时间内连续按下
                if (downTime - lastKeyTime <= 500) { // 500ms 以内
                    keyPressCount++
                } else {
                    keyPressCount = 1
                }
                lastKeyTime = downTime

                // Only exactly the third press sends the stop; a fourth quick press does not send
                // it again.
                if (keyPressCount == 3) {
                    Toast.makeText(this,"等待当次下载完成后退出(等待1分钟左右...)",Toast.LENGTH_SHORT).show()
                    setFinishDownloadStatus(1)
                    handler?.sendEmptyMessage(1003)
                }
                // Volume-down is consumed, so it never changes the volume here.
                return true
            }
            // Power only shows a toast and then falls through to the default handling.
            KeyEvent.KEYCODE_POWER -> {
                Toast.makeText(this,"正在下载,退出下载或者等待下载完成",Toast.LENGTH_SHORT).show()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * super is not called, so Back never closes the test; it only shows a hint.
     */
    override fun onBackPressed() {
        Toast.makeText(this,"测试未完成,如果确认退出,请连续按下三次音量下键",Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        logger.debug("onPause agingdownload")
        keyEventInterceptor.unregisterInterceptor()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume mTestFlag806: $testFlag")
        // Auto mode starts or resumes the run on every resume; startWork skips a new download if
        // one is already marked running.
        if (testFlag) {
            startWork()
        }
        keyEventInterceptor.registerInterceptor(7)
    }
    /**
     * Leaving by Home moves the task to the back rather than letting it be dropped, so the test
     * keeps running.
     */
    protected override fun onUserLeaveHint() {
        Toast.makeText(this,"测试未完成,如果确认退出,请连续按下三次音量下键",Toast.LENGTH_SHORT).show()
        moveTaskToBack(true)
    }

    companion object {

    }
}
