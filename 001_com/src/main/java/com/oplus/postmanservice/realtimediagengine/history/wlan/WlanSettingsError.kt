/*
 * Defines a history detection item for an abnormal WLAN status. It supplies the fixed key
 * "wlan_settings_error", a title built from the WLAN settings error label, and a fixed diagnosis
 * ID, and inherits all other behaviour from HistoryBaseDetection.
 */
package com.oplus.postmanservice.realtimediagengine.history.wlan

import android.content.Context
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.history.HistoryBaseDetection
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper

/**
 * Whether the WLAN status is abnormal
 */
class WlanSettingsError(context: Context, id: String?) :
    HistoryBaseDetection(context, id) {

    override fun getKey(): String {
        return "wlan_settings_error"
    }

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, ResourceIds.StringResources.wlan_settings_error_label).build()
    }

    override fun getDiagnosisID(): String {
        return DIAGNOSIS_ID
    }

    companion object {

        private const val DIAGNOSIS_ID = "060210"
    }
}
