/*
 * Runs a test screen that drives a SatelliteRsmcClient from four buttons and shows each callback's
 * outcome in one result TextView. The start button creates the client and its callback on a
 * background thread, and the query, send and read buttons do nothing until that has happened.
 * Every client callback builds a WHAT_UPDATE_UI message whose arg2 tells which operation it
 * answers (1 state, 2 send, 3 read) and whose arg1 is 1 for success or 0 for failure. Those
 * messages go to a handler on the main looper, which sets the result text and its color.
 */
package com.oplus.engineernetwork.satellite.rsmc.interfacetest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.oplus.engineernetwork.satellite.R
import com.oplus.rsmcclient.ISatelliteRsmcClientCallback
import com.oplus.rsmcclient.SatelliteRsmcClient
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import com.tencent.shadow.core.runtime.ShadowActivity

class InterfaceTest : ShadowActivity() {
    private lateinit var logger: Logger
    /**
     * Null until initBdClient runs on its worker thread, so the safe calls in the click handlers
     * are skipped before the start button has been pressed.
     */
    private var bdClient: SatelliteRsmcClient? = null
    private var bdCallback: ISatelliteRsmcClientCallback? = null
    private var viewHandler: ViewHandler? = null
    private var tvResult: TextView? = null

    /**
     * Builds a readable dump of the first len bytes, so len must not exceed data.size. Printable
     * ASCII (0x20..0x7e) is kept as characters, and any other byte becomes "?" followed by its
     * signed decimal value. For example, [0x41, 0x0A, 0xFF] gives "A?10?-1".
     */
    private fun formatBytes(data: ByteArray, len: Int): String {
        val sb = StringBuilder()
        for (i in 0 until len) {
            //是否是可显示字符
            if (data[i] in 0x20..0x7e) {
                sb.append(data[i].toChar())
            } else {
                sb.append("?").append(data[i])
            }
        }
        return sb.toString()
    }

    fun onStartBdClick(v: View?) {
        logger.debug("start_bd_module_bt")
        // Client construction runs off the calling thread, so pressing start again replaces both
        // the client and the callback.
        Thread {
            initBdClient()
        }.start()
    }

    fun onQueryBdStateClick(v: View?) {
        logger.debug("query_bd_state_bt")
        bdClient?.queryState()
    }

    fun onSendDataClick(v: View?) {
        logger.debug("send_data_bt")
        // Sends the three bytes of "A,2", and the length argument 3 matches that array.
        bdClient?.writeRsmcFile(0, 3, "A,2".toByteArray())
    }

    fun onReadDataClick(v: View?) {
        logger.debug("read_data_bt")
        bdClient?.readRsmcFile(2)
    }

    private fun initBdClient() {
        logger.debug("initBdClient new SatelliteBdClient")
        bdClient = SatelliteRsmcClient()
        logger.debug("initBdClient new BdCallback")
        bdCallback = BdCallback()
        // Registers the callback, so all later results reach the UI only through BdCallback and
        // viewHandler.
        bdClient?.setCallback(bdCallback as BdCallback)
    }

    private fun initViews() {
        tvResult = findViewById(R.id.test_result_tv)
        val startBdModuleBt = findViewById<Button>(R.id.start_bd_module_bt)
        startBdModuleBt?.setOnClickListener { view: View? -> onStartBdClick(view) }
        val queryBdStateBt = findViewById<Button>(R.id.query_bd_state_bt)
        queryBdStateBt?.setOnClickListener { view: View? -> onQueryBdStateClick(view) }
        val sendDataBt = findViewById<Button>(R.id.send_data_bt)
        sendDataBt?.setOnClickListener { view: View? -> onSendDataClick(view) }
        val readDataBt = findViewById<Button>(R.id.read_data_bt)
        readDataBt?.setOnClickListener { view: View? -> onReadDataClick(view) }
    }

    /**
     * 页面启动
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before anything else because reading a lateinit property before assignment
        // throws UninitializedPropertyAccessException.
        logger = LoggerFactory.getLogger(InterfaceTest::class.java)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rsmc_interfacetest)
        logger.debug("onCreate")
        // Created before any button can be pressed, so callbacks triggered by the buttons find a
        // non-null handler bound to the main thread.
        viewHandler = ViewHandler(mainLooper)
        initViews()
    }

    /**
     * 北斗插件界面修改
     */
    inner class ViewHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("ViewHandler handleMessage what: " + msg.what)
            when (msg.what) {
                WHAT_UPDATE_UI -> {
                    // The message text is set first, but arg2 values 1 and 2, and 3 on failure,
                    // overwrite it with fixed text. Only a successful read (arg2 3, arg1 1) or an
                    // unknown arg2 leaves msg.obj on screen.
                    tvResult?.text = msg.obj as String
                    when (msg.arg2) {
                        1 -> {
                            if (msg.arg1 == 0) {
                                // 自身启动失败
                                tvResult?.text = "启动失败"
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_red))
                            } else {
                                // 自身启动成功
                                tvResult?.text = "启动成功"
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_green))
                            }
                        }

                        2 -> {
                            if (msg.arg1 == 0) {
                                // 发送失败
                                tvResult?.text = "发送失败"
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_red))
                            } else {
                                //发送成功
                                tvResult?.text = "发送成功"
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_green))
                            }
                        }

                        3 -> {
                            if (msg.arg1 == 0) {
                                // 回读失败
                                tvResult?.text = "回读失败"
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_red))
                            } else {
                                // 回读成功
                                tvResult?.text = msg.obj as String
                                tvResult?.setTextColor(getColor(R.color.coui_color_primary_text_green))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Client results are turned into messages instead of touching views here, so all view changes
     * happen on viewHandler's main looper.
     */
    inner class BdCallback : ISatelliteRsmcClientCallback {
        override fun onServiceConnect(isConnected: Boolean) {
            logger.debug("BdCallback onServiceConnect: $isConnected")
        }

        override fun onStateChanged(isInit: Boolean) {
            // bd模块初始化
            logger.debug("BdCallback queryBdStateResponse: $isInit")
            // If viewHandler is null, msg stays null, the setters are skipped and nothing is sent.
            // The null check below keeps msg!! from being reached in that case.
            val msg = viewHandler?.obtainMessage(WHAT_UPDATE_UI)
            if (isInit) {
                msg?.obj = "北斗模块已加载"
                msg?.arg1 = 1
            } else {
                msg?.obj = "北斗模块未加载"
                msg?.arg1 = 0
            }
            msg?.arg2 = 1
            if (viewHandler != null) {
                viewHandler?.sendMessage(msg!!)
            }
        }

        override fun onError(errorCode: Int) {
            logger.debug("BdCallback sendDataResponse: $errorCode")
            val msg = viewHandler?.obtainMessage(WHAT_UPDATE_UI)
            // Only errorCode 1 counts as success. Any other value, including 0 or negatives, is
            // reported as a failed send.
            if (errorCode == 1) {
                // 成功，1
                msg?.obj = "发送数据成功"
                msg?.arg1 = 1
            } else {
                // 发送失败
                msg?.obj = "发送数据失败"
                msg?.arg1 = 0
            }
            msg?.arg2 = 2
            if (viewHandler != null) {
                viewHandler?.sendMessage(msg!!)
            }
        }

        override fun onRsmcSatelliteOn(isInit: Int) {
            // bd模块初始化
            logger.debug("BdCallback bdStateChanged: $isInit")
            val msg = viewHandler?.obtainMessage(WHAT_UPDATE_UI)
            // Only the value 1 counts as loaded. Every other int is shown as not loaded, and the
            // result uses the same arg2 as onStateChanged.
            if (isInit==1) {
                // 成功，1
                msg?.obj = "北斗模块已加载"
                msg?.arg1 = 1
            } else {
                // 未加载
                msg?.obj = "北斗模块未加载"
                msg?.arg1 = 0
            }
            msg?.arg2 = 1
            if (viewHandler != null) {
                viewHandler?.sendMessage(msg!!)
            }
        }

        override fun onRsmcData(
            length: Int,
            type: Int,
            data: ByteArray?
        ) {
            logger.debug("Not yet implemented")
        }

        override fun onRsmcResponse(length: Int, data: ByteArray?) {
            logger.debug("BdCallback readDataResponse: $length")
            val msg = viewHandler?.obtainMessage(WHAT_UPDATE_UI)
            // A length of zero or less is a failed read whatever data holds.
            if (length > 0) {
                // 回读成功
                msg?.obj = "回读成功: ${data?.let { formatBytes(it, length) }}"
                msg?.arg1 = 1
            } else {
                // 回读失败
                msg?.obj = "回读失败"
                msg?.arg1 = 0
            }
            msg?.arg2 = 3
            if (viewHandler != null) {
                viewHandler?.sendMessage(msg!!)
            }
        }

    }

    companion object {
        // 插件用handler来修改view
        private const val WHAT_UPDATE_UI = 1001
    }
}
