/*
 * Thin model that passes voice-rate reads and writes to a SatConfigUtil it keeps for its lifetime,
 * and logs each call.
 */
package com.oplus.engineernetwork.satellite.paramconfig

import android.content.Context
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory

class SatComParamConfigModel : ISatComParamConfigModel {
    private var configUtil : SatConfigUtil = SatConfigUtil()
    private val logger: Logger = LoggerFactory.getLogger(SatComParamConfigModel::class.java)

    fun getVoiceFreq(context: Context):Int{
        logger.debug("SatComParamConfigModel ------ getVoiceFreq")
        // Only the 2.4k flag is returned as the whole setting; the activity treats 0 as meaning
        // 1.2k is selected.
        return configUtil.getVoice24kFreq(context)
    }

    fun setVoiceFreq(context :Context, voice_1_2k:Int, voice_2_4k:Int){
        logger.debug("SatComParamConfigModel ------ setVoiceFreq")
        configUtil.saveVoiceFreq(context,voice_1_2k,voice_2_4k)
    }
}
