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

    fun readDspVersion(cmd: String) = request(cmd, 503, true)

    fun initTestMode(cmd: String) = request(cmd, 504)

    fun readCalData(cmd: String) = request(cmd, 505)

    fun initTxOff(cmd: String) = request(cmd, 506)

    fun txOn(cmd: String) = request(cmd, 507)

    fun txOff(cmd: String) = request(cmd, 508)

    fun readPower(cmd: String) = request(cmd, 509, true)

    fun setTxChannel(cmd: String) = request(cmd, 510)

    override fun setTxPower(cmd: String) = request(cmd, 511)

    fun setWaveform(cmd: String) = request(cmd, 512)

    fun setDuty(cmd: String) = request(cmd, 513)

    override fun setAntenna(ant: String) = request("AT+ANTENA=$ant", 514)

    fun setTempParam(cmd: String) = request(cmd, 518)
}
