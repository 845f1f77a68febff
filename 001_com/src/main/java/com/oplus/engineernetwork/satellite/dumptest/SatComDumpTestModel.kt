/*
 * Connects to the satellite proxy when built and, once connected, sends a raw dump AT command
 * through SatcomReflectionUtil along with the caller's Message. The proxy field stays
 * uninitialised until the asynchronous connect callback fires, which is why startSatDumpTest
 * checks it first.
 */
package com.oplus.engineernetwork.satellite.dumptest

import android.content.Context
import android.os.Message
import com.oplus.engineernetwork.satellite.common.SatcomReflectionUtil
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComDumpTestModel(context: Context): ISatComDumpTestModel {

    companion object {}

    override fun startSatDumpTest(msg: Message) {
        logger.debug("SatComDumpTestModel ------ startSatDumpTest")
        // AT command lines are terminated by a carriage return.
        val command = "AT+DUMP\r".toByteArray()
        // Only valid after onProxyConnected has set proxy. Before that, the request is dropped.
        if (!::proxy.isInitialized) {
            logger.error("startSatDumpTest proxy not connected")
            return
        }
        SatcomReflectionUtil.sendRawRequest(proxy, command, msg)
    }

    private val logger: Logger = LoggerFactory.getLogger(SatComDumpTestModel::class.java)
    private val context: Context = context
    private val radioStateCallback: RadioStateCallback = RadioStateCallback()
    private var connector: EvolutionConnector? = null
    private lateinit var proxy: SatelliteProxy

    /**
     * Runs after context and radioStateCallback are initialised, so they are ready if connect
     * calls back before the constructor returns.
     */
    init {
        try {
            connector = EvolutionConnector(context)
            connector?.apply {
                connect(EvolutionConnector.ConnectCallback {
                    onProxyConnected(it)
                })
            }
        } catch (e: EvolutionException) {
            logger.error("init EvolutionConnector ex= " + e.code)
        }
    }

    private fun onProxyConnected(proxy: SatelliteProxy) {
        try {
            // proxy is assigned before registration, so dump requests still go out even if
            // registerStatelliteCallback throws.
            this.proxy = proxy
            proxy.registerStatelliteCallback(context.mainExecutor, radioStateCallback)
        } catch (e: EvolutionException) {
            logger.error("init ex = " + e.code)
        }
    }

    /**
     * Has an empty body, so it adds no behaviour to SatelliteCallback.
     */
    private inner class RadioStateCallback : SatelliteCallback()
}
