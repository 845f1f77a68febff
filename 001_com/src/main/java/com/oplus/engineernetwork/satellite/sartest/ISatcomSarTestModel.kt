package com.oplus.engineernetwork.satellite.sartest

import android.os.Message

/**
 * Implementations answer by sending the given Message back to its target Handler.
 */
interface ISatcomSarTestModel {
    /**
     * Set the satellite SaR level.
     */
    fun setSatcomSarDsi(state: Int, msg: Message)

    /**
     * Obtains satellite SAR information.
     */
    fun getSatcomSarDsi(msg: Message)
}
