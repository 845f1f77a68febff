/*
 * Starts a satellite dump test, reporting back through the given Message.
 */
package com.oplus.engineernetwork.satellite.dumptest

import android.os.Message

interface ISatComDumpTestModel {

    fun startSatDumpTest(msg: Message)

}
