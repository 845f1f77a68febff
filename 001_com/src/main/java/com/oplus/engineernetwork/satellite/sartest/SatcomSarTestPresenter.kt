/*
 * Forwards SAR DSI set and get requests to a SatcomSarTestModel it creates on construction,
 * passing the reply Message through untouched. Its radio state listener callbacks only log. When a
 * service connection is established, the binder is wrapped in a Messenger and the presenter sends
 * itself as a listener registration. Disconnection clears that Messenger.
 */
package com.oplus.engineernetwork.satellite.sartest

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.oplus.engineernetwork.satellite.common.SatcomRadioStateChangeListener
import com.tencent.shadow.core.common.LoggerFactory

class SatcomSarTestPresenter(private val context: Context) : SatcomRadioStateChangeListener {

    private val logger = LoggerFactory.getLogger(SatcomSarTestPresenter::class.java)

    init {
        logger.debug("SatcomBootupPresenter init")
    }

    /**
     * Created eagerly, so constructing the presenter also starts the model's connection attempt.
     */
    private var model: ISatcomSarTestModel = SatcomSarTestModel(context)

    private var messenger: Messenger? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            logger.debug("onServiceConnected name = $name")
            // Registration needs this Messenger, so it runs only after the assignment.
            messenger = Messenger(service)
            registerRadioStateListener()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            logger.debug("onServiceDisconnected name = $name")
            // From here on, the safe call in registerRadioStateListener sends nothing.
            messenger = null
        }
    }

    private fun registerRadioStateListener() {
        logger.debug("registerRadioStateListener")
        // 1003: register this listener for radio state changes
        val msg = Message.obtain(null, 1003)
        // The presenter itself rides in msg.obj. Android only carries a non-Parcelable obj through
        // a Messenger within one process.
        msg.obj = this@SatcomSarTestPresenter
        try {
            messenger?.send(msg)
            logger.debug("messenger send message to service")
        } catch (e: RemoteException) {
            logger.debug("registerRadioStateListener RemoteException")
        }
    }

    override fun onSocketConnected() {
        logger.info("onServiceReady")
    }

    override fun onRadioAvailable() {
        logger.info("onRadioOn")
    }

    override fun onRadioUnavailable() {
        logger.info("onRadioOff")
    }

    /**
     * Set the satellite SaR level.
     */
    fun setSatcomSarDsi(state: Int, msg: Message) {
        logger.debug("SatcomSarTestPresenter: setSatcomSarDsi:$state")
        // The model alone decides whether msg is sent back.
        model.setSatcomSarDsi(state, msg)
    }

    /**
     * Obtains satellite SAR information.
     */
    fun getSatcomSarDsi(msg: Message) {
        logger.debug("SatcomSarTestPresenter: getSatcomSarDsi")
        model.getSatcomSarDsi(msg)
    }
}
