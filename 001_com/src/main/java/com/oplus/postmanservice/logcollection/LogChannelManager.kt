/*
 * Process-wide singleton that chooses a local port for the log channel. It probes 53670 through
 * 53680 in order and keeps the first port SocketUtils reports available; the synchronized lazy
 * delegate creates the single instance on first access.
 */
package com.oplus.postmanservice.logcollection

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.wirelessconnection.utils.SocketUtils

class LogChannelManager private constructor() {
    private var currentAvailablePort: Int = LOG_CHANNEL_DEFAULT_PORT

    fun getAvailablePort(): Int {
        for (port in LOG_CHANNEL_DEFAULT_PORT..LOG_CHANNEL_MAX_PORT) {
            if (SocketUtils.isPortAvailable(port)) {
                currentAvailablePort = port
                Log.i(TAG, "Port for log channel connection$currentAvailablePort")
                return currentAvailablePort
            }
        }
        // When every port in the range is taken, -1 is stored and returned, so callers have to
        // check for a negative value before binding.
        currentAvailablePort = PORT_MIN
        return currentAvailablePort
    }

    /**
     * Returns the last chosen port without probing again; before any getAvailablePort call it is
     * 53670.
     */
    val port: Int
        get() = currentAvailablePort

    companion object {
        private const val TAG = "LogChannelManager"
        private const val LOG_CHANNEL_MAX_PORT = 53680
        private const val PORT_MIN = -1
        const val LOG_CHANNEL_DEFAULT_PORT = 53670
        @JvmStatic
        private val mInstance: LogChannelManager by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { LogChannelManager() },
        )
        @JvmStatic
        val instance: LogChannelManager
            get() = mInstance
    }
}
