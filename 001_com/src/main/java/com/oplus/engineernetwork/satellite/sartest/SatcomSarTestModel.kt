/*
 * Obtains a satellite proxy asynchronously from EvolutionConnector, then reads or writes the SAR
 * DSI value through SatcomReflectionUtil. The proxy field is set only inside the connect callback.
 * Until then, each call logs and returns without sending the caller's Message. Once connected,
 * results go back by sending to the Message's target Handler.
 */
package com.oplus.engineernetwork.satellite.sartest

import android.content.Context
import android.os.Message
import com.oplus.engineernetwork.satellite.common.SatcomReflectionUtil
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.tencent.shadow.core.common.LoggerFactory

class SatcomSarTestModel(private val context: Context) : ISatcomSarTestModel {
    private val logger = LoggerFactory.getLogger(SatcomSarTestModel::class.java)

    private lateinit var satelliteProxy: SatelliteProxy

    private val radioStateCallback = RadioStateCallback()

    private inner class RadioStateCallback : SatelliteCallback()

    private lateinit var evolutionConnector: EvolutionConnector

    init {
        try {
            evolutionConnector = EvolutionConnector(context)
            // The lambda runs when the connection completes, so its own try is needed; the outer
            // one covers only creating the connector and starting connect.
            evolutionConnector.connect { satelliteProxy ->
                try {
                    this@SatcomSarTestModel.satelliteProxy = satelliteProxy
                    this@SatcomSarTestModel.satelliteProxy.registerStatelliteCallback(context.mainExecutor, radioStateCallback)
                } catch (e: EvolutionException) {
                    logger.error("init ex = ${e.code}")
                }
            }
        } catch (e: EvolutionException) {
            logger.error("init EvolutionConnector ex= ${e.code}")
        }
    }

    override fun setSatcomSarDsi(state: Int, msg: Message) {
        logger.debug("SatcomSarTestModel: setSatcomSarDsi SatcomSarTestModel")
        if (!::satelliteProxy.isInitialized) {
            logger.error("setSatcomSarDsi: satelliteProxy not connected")
            return
        }
        SatcomReflectionUtil.setSarDsi(satelliteProxy, state)
        // The caller's Message is sent back unchanged; a null target means no reply.
        msg.target?.sendMessage(msg)
    }

    override fun getSatcomSarDsi(msg: Message) {
        logger.debug("SatcomSarTestModel: getSatcomSarDsi")
        if (!::satelliteProxy.isInitialized) {
            logger.error("getSatcomSarDsi: satelliteProxy not connected")
            return
        }
        val dsi = SatcomReflectionUtil.getSarDsi(satelliteProxy)
        // A new message keeps the caller's what; a read value of 3 gives arg1=3, arg2=0.
        msg.target?.sendMessage(msg.target?.obtainMessage(msg.what, dsi, 0)!!)
    }
}
