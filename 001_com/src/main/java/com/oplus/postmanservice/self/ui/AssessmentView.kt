/*
 * A top-tips banner whose two buttons both finish by posting a LineAlphaStatus event tagged
 * "hide_assessment_view" on the default EventBus. The actual hiding is left to whoever subscribes
 * to that event. The negative button also sets the "show_assessment_view" preference to false.
 */
package com.oplus.postmanservice.self.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.oplus.postmanservice.common.rus.RusUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.self.event.LineAlphaStatus
import org.greenrobot.eventbus.EventBus

class AssessmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUIDefaultTopTips(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "ShowAssessmentView"
    }

    init {
        setNegativeButtonListener {
            SharedPrefsUtils.putBoolean("show_assessment_view", false)
            val event = LineAlphaStatus("hide_assessment_view")
            // Stores the configured URL under the same key the positive button uses, but without
            // opening it.
            SharedPrefsUtils.put(
                "assessment_url",
                RusUtils.getStringConfig(context, "call_user_answered", "")
            )
            EventBus.getDefault().post(event)
        }
        setPositiveButtonListener {
            val url = RusUtils.getStringConfig(context, "call_user_answered", "")!!
            if (url.isNotEmpty()) {
                val uri: Uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The URL is recorded and launched only when some activity can handle the VIEW
                // intent. Otherwise nothing opens, but the banner is still hidden below.
                if (intent.resolveActivity(context.packageManager) != null) {
                    SharedPrefsUtils.put("assessment_url", url)
                    context.startActivity(intent)
                }
            } else {
                Log.e(TAG, "not has url")
            }
            val event = LineAlphaStatus("hide_assessment_view")
            EventBus.getDefault().post(event)
        }
    }
}
