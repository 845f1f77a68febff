/*
 * Sits between the dump-test activity and its model. Constructing it builds a SatComDumpTestModel,
 * which starts connecting to the satellite proxy, and startSatDumpTest passes the reply Message
 * straight through.
 */
package com.oplus.engineernetwork.satellite.dumptest

import android.content.Context
import android.os.Message
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComDumpTestPresenter(context: Context) {
    private val logger: Logger = LoggerFactory.getLogger(SatComDumpTestPresenter::class.java)
    private var model: ISatComDumpTestModel
    private val context: Context = context

    init {
        logger.debug("SatComDumpTestPresenter ------ init")
        model = SatComDumpTestModel(context)
    }

    fun startSatDumpTest(msg: Message) {
        logger.debug("SatComDumpTestPresenter ------ startSatDumpTest")
        model.startSatDumpTest(msg)
    }

}
