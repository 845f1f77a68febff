/*
 * Sits between the activity and a model it creates itself, and passes the context and values
 * through unchanged with a debug log.
 */
package com.oplus.engineernetwork.satellite.paramconfig

import android.content.Context
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComParamConfigPresenter {
    private val logger : Logger = LoggerFactory.getLogger(SatComParamConfigPresenter::class.java)
    /**
     * Each presenter creates its own model, so each activity instance gets a new model and a new
     * SatConfigUtil.
     */
    private val model = SatComParamConfigModel()

    fun getVoiceFreq(context: Context):Int{
        logger.debug("SatComParamConfigPresenter  ------ getVoiceFreq")
        return model.getVoiceFreq(context)
    }

    fun setVoiceFreq(context: Context, voice1p2k:Int, voice2p4k:Int){
        logger.debug("SatComParamConfigPresenter  ------ setVoiceFreq")
        model.setVoiceFreq(context, voice1p2k, voice2p4k)
    }
}
