/*
 * Bridges a satellite framework proxy to in-app listeners. Construction starts an asynchronous
 * connect through EvolutionConnector. Once the proxy arrives, onProxyConnected registers
 * EvolutionCallback for radio updates and EvolutionReadyCallback for readiness reports.
 * EvolutionCallback passes each signal-strength, service-state and audio-antenna change to every
 * entry in the listeners list, which addListener and removeListener maintain. Readiness reports
 * are only logged.
 */
package com.oplus.engineernetwork.satellite.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.engineernetwork.satellite.util.Logger
import com.oplus.engineernetwork.satellite.util.LoggerFactory
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.oplus.evolution.SatelliteReadyCallback
import com.oplus.evolution.SatelliteReadyInfo
import com.oplus.evolution.SatelliteServiceState
import com.oplus.evolution.SatelliteSignalStrength

class SatcomEvolutionFwkProxyModel(context: Context, looper: Looper) : Handler(looper) {
    private val logger: Logger = LoggerFactory.createLogger(SatcomEvolutionFwkProxyModel::class.java)
    private var connector: EvolutionConnector? = null
    private var satelliteProxy: SatelliteProxy? = null
    /**
     * callback, readyCallback and context are declared above the init block, so they are already
     * set if the connect callback runs onProxyConnected before construction finishes.
     */
    private val callback = EvolutionCallback()
    private val readyCallback = EvolutionReadyCallback()
    private val context: Context = context
    private var listeners: ArrayList<SatcomEvolutionRadioStateChangeListener>? = null

    init {
        logger.debug("init")
        listeners = ArrayList()
        connector = EvolutionConnector(context)
        connector!!.connect(EvolutionConnector.ConnectCallback { onProxyConnected(it) })
    }

    private fun onProxyConnected(proxy: SatelliteProxy) {
        try {
            satelliteProxy = proxy
            logger.debug("register callback to TTStatellite")
            // Callbacks are delivered on the main thread's executor, so listener notification runs
            // there. Registration comes before setSatelliteReadyCallback, so an EvolutionException
            // from it also skips the ready callback, and only the exception code is logged.
            satelliteProxy?.registerStatelliteCallback(context.mainExecutor, callback)
            satelliteProxy?.setSatelliteReadyCallback(readyCallback)
        } catch (e: EvolutionException) {
            logger.error("init ex = " + e.code)
        }
    }

    /**
     * A listener added twice is notified twice.
     */
    fun addListener(listener: SatcomEvolutionRadioStateChangeListener) {
        listeners?.add(listener)
    }

    /**
     * ArrayList.remove drops only the first match, so a listener added twice must be removed twice
     * to stop all notifications.
     */
    fun removeListener(listener: SatcomEvolutionRadioStateChangeListener) {
        listeners?.remove(listener)
    }

    private inner class EvolutionReadyCallback : SatelliteReadyCallback() {
        override fun onSatelliteReady(code: Int, satelliteReadyInfo: SatelliteReadyInfo?) {
            logger.debug("onSatelliteReady code: $code, satelliteReadyInfo: $satelliteReadyInfo")
            // Only logs the reported position and angle fields; no listener hears about readiness.
            val info = SatelliteReadyInfo(satelliteReadyInfo)
            val getCode = info.code
            val slotId = info.slotId
            val slong = info.satelliteLong
            val slati = info.satelliteLati
            val elong = info.equipmentLong
            val elati = info.equipmentLati
            val eAlti = info.equipmentAltitude
            val azi = info.azimuthAngle
            val pic = info.pitchAngle
            logger.debug(
                "onSatelliteReady getCode: " + getCode + ", slotId: " + slotId + ", slong: " + slong
                        + ", slati: " + slati + ",elong: " + elong + ", elati: " + elati
                        + ", eAlti: " + eAlti
                        + ", azi: " + azi + ", pic: " + pic
            )
        }
    }

    private inner class EvolutionCallback : SatelliteCallback(), SatelliteCallback.SignalStrengthChangedListener,
        SatelliteCallback.ServiceStateChangedListener, SatelliteCallback.AudioAntennaTypeListener,
        SatelliteCallback.RfAntennaTypeListener {

        override fun onSignalStrengthChanged(signalStrength: SatelliteSignalStrength?) {
            logger.debug("onSignalStrengthChanged: $signalStrength")
            // A null strength logs the text null for level, rssi and snr, and is still forwarded
            // to listeners as null.
            logger.debug("信号状态： " + signalStrength?.getLevel().toString() + " 格信号")
            logger.debug("rssi: " + signalStrength?.getRssi().toString() + " ")
            logger.debug("snr: " + signalStrength?.getSnr().toString())
            // listeners is set in init and never cleared, so the non-null assertion holds. A
            // listener must not call addListener or removeListener from inside these callbacks,
            // because changing the ArrayList during this for-each loop throws
            // ConcurrentModificationException.
            for (listener in listeners!!) {
                listener.onSignalStrengthChanged(signalStrength)
            }
        }

        override fun onServiceStateChanged(state: SatelliteServiceState?) {
            logger.debug("onServiceStateChanged: $state")
            logger.debug("频点: " + state?.getArfcn().toString())
            for (listener in listeners!!) {
                listener.onServiceStateChanged(state)
            }
        }

        override fun onAudioAntennaTypeChanged(type: Int) {
            logger.debug("onAudioAntennaTypeChanged: $type")
            for (listener in listeners!!) {
                listener.onAudioAntennaTypeChanged(type)
            }
        }
    }
}
