package com.oplus.engineernetwork.satellite.common

import android.content.Context
import android.os.Handler

/**
 * Drives the TTSZK satellite module for RftoolkitTTSZKModel the way SatcomRPCPresenter drives the
 * RPC one, with its own AT+ commands and answer codes: 501/502 power on/off, 503 DSP version, 504
 * test mode, 505 calibration data, 506 TX off at start, 507 TX on, 508 TX off, 509 power reading
 * (the number alone), 510 channel, 511 power, 512 waveform, 513 duty, 514 antenna, 518 temperature
 * parameters; 515 is an error.
 */
class SatcomTTSZKPresenter(context: Context, uiHandler: Handler) : SatcomRPCPresenter(context, uiHandler) {
    override val powerOnCode = 501
    override val powerOffCode = 502
    override val errorCode = 515

    override fun answerText(code: Int, text: String): String =
        if (code == 509) Regex("-?\\d+(\\.\\d+)?").findAll(text).lastOrNull()?.value ?: text else text

    fun y() = connect()

    fun B() = isRadioOn()

    fun G(on: Boolean) = power(on)

    fun v(cmd: String) = request(cmd, 503, true)

    override fun P(cmd: String) = request(cmd, 504)

    override fun O(cmd: String) = request(cmd, 505)

    fun Q(cmd: String) = request(cmd, 506)

    fun U(cmd: String) = request(cmd, 507)

    override fun T(cmd: String) = request(cmd, 508)

    override fun x(cmd: String) = request(cmd, 509, true)

    fun S(cmd: String) = request(cmd, 510)

    fun V(cmd: String) = request(cmd, 511)

    fun Y(cmd: String) = request(cmd, 512)

    fun X(cmd: String) = request(cmd, 513)

    fun R(ant: String) = request("AT+ANTENA=$ant", 514)

    fun W(cmd: String) = request(cmd, 518)
}
