/*
 * Builds the manual check view for the ultrasonic proximity item. It inflates the layout, sets the
 * titles, the button texts and the indicator image, and tints the change image with the theme's
 * primary color. Each update reads the result stored under "proximity_manu_data_result". A result
 * of 0 hides the idle image and shows the change image. No later result switches the images back,
 * because other values leave them as they are.
 */
package com.oplus.postmanservice.sensor.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView
import com.oplus.postmanservice.sensor.R

class UltrasonicProximityView constructor(context: Context) : BaseCustomView(context) {

    /*UI for item ultrasonic proximity*/
    private var mTopTitle: TextView? = null
    private var mBottomTitle: TextView? = null
    private var mImageStatusIdle: ImageView? = null
    private var mImageStatusChange: ImageView? = null
    private var mImageStatusIndicator: ImageView? = null

    override fun initCustomView(parent: View?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.manu_custom_proximity_view,
                this, false)
        mTopTitle = view.findViewById(R.id.proximity_view_title_top)
        mBottomTitle = view.findViewById(R.id.proximity_view_title_bottom)
        mImageStatusIdle = view.findViewById(R.id.check_status_idle)
        mImageStatusChange = view.findViewById(R.id.check_status_change)
        mImageStatusIndicator = view.findViewById(R.id.proximity_view_content)
        val imageDrawable = mImageStatusChange?.drawable
        // The tint applies only when the change image holds a GradientDrawable. The cast of
        // context to ContextThemeWrapper throws for any other context type.
        val bgDrawable = if (imageDrawable is GradientDrawable) imageDrawable else null
        bgDrawable?.let {
            it.setColor(PluginThemeUtils.getCouiColorPrimary(context as ContextThemeWrapper,
                    com.support.appcompat.R.attr.couiColorPrimary))
        }


        mTopTitle?.setText(R.string.sensor_check_ultrasonic_proximity_remind)

        // On fold screens, the open state pads both sides with the small text end margin, and the
        // folded state sets the padding to 0. Other devices keep the padding from the layout.
        if (FoldScreenUtil.isFoldScreen(mContext)) {
            val paddingEndByDevice = if (FoldScreenUtil.isFoldOpen(mContext)) {
                mContext.resources.getDimension(
                        com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end).toInt()
            } else {
                0
            }
            mTopTitle?.setPadding(paddingEndByDevice, 0, paddingEndByDevice, 0)
        }
        mBottomTitle?.setText(R.string.sensor_check_status_ultrasonic_proximity_remind)
        mPositiveView.setText(R.string.custom_positive_change)
        mNegativeView.setText(R.string.custom_negative_nochange)
        mImageStatusIndicator?.setImageResource(R.drawable.sensor_ultrasonic_proximity)

        return view
    }

    private fun changeCheckStatus(result: Int) {
        if (result == STATUS_CHANGE) {
            mImageStatusIdle?.visibility = View.GONE
            mImageStatusChange?.visibility = View.VISIBLE
        }
    }

    override fun update(data: ManuCheckData?) {
        super.update(data)
        // Missing data, a missing key or a value that is not an Int maps to -1, which leaves the
        // images unchanged.
        changeCheckStatus(data?.data?.get("proximity_manu_data_result") as? Int ?: -1)
    }

    companion object{
        /**
         * The result value that switches the view to the change image.
         */
        private const val STATUS_CHANGE = 0
    }
}
