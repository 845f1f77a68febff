/*
 * Hosts a single button that starts a satellite dump test. A click builds a Message on uiHandler
 * and hands it to SatComDumpTestPresenter. When that Message is later delivered, UiHandler shows a
 * success toast on the main thread.
 */
package com.oplus.engineernetwork.satellite.dumptest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.oplus.engineernetwork.satellite.R
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComDumpTest : AppCompatActivity() {

    companion object {
        /**
         * The what code that ties the Message from onButtonClicked to the toast branch in
         * UiHandler.
         */
        private const val MSG_ON_START_SAT_COM_DUMP_TEST_SUCCESS = 1000
    }

    private val logger: Logger = LoggerFactory.getLogger(SatComDumpTest::class.java)
    private var presenter: SatComDumpTestPresenter? = null

    private var button: Button? = null
    private var uiHandler: UiHandler? = null

    private fun initButton() {
        button = findViewById<Button>(R.id.sar_com_dump_test_btn)
        button?.setOnClickListener { view -> onButtonClicked(view) }
    }

    private fun onButtonClicked(view: View) {
        logger.debug("dump test btn be clicked")
        presenter?.apply {
            // uiHandler is created in onCreate before the button is wired, so it is set for any
            // click. The activity itself never sends this Message; the toast appears only when
            // whatever receives it sends it.
            val msg = uiHandler!!.obtainMessage(MSG_ON_START_SAT_COM_DUMP_TEST_SUCCESS)
            startSatDumpTest(msg)
        }
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satcom_dump_test)
        logger.debug("SatComDumpTest ------ onCreate")
        uiHandler = UiHandler(mainLooper)
        presenter = SatComDumpTestPresenter(applicationContext)
        initButton()
    }

    inner class UiHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("UiHandler msg what: " + msg.what)
            when(msg.what) {
                MSG_ON_START_SAT_COM_DUMP_TEST_SUCCESS -> {
                    showMessage("Start Sat Com Dump Test Success !")
                }
                else -> {

                }
            }
        }

    }
}
