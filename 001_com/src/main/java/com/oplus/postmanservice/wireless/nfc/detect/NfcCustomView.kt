/*
 * Shows the NFC check screen: it inflates a regular or fold layout, pads the title when a foldable
 * is open, and turns the card into the recognized state when manual data reports result 1.
 * ItemNfcCheck sends that data under NFC_RESULT_KEY and gives this class's name as its
 * description.
 */
package com.oplus.postmanservice.wireless.nfc.detect

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.tintimageview.COUITintUtil
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView
import com.oplus.postmanservice.wireless.R

class NfcCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr, defStyleRes) {
    private var mCardView: ImageView? = null
    private var mCardViewContainer: RelativeLayout? = null
    private var tvNfcStatus: TextView? = null
    private var tvNfcTitle: TextView? = null
    /**
     * Fold devices get the fold layout; the title gets no padding when folded and the
     * result_info_small_text_margin_end dimension at start and end when open.
     */
    override fun initCustomView(parent: View): View {
        val isFoldScreen = FoldScreenUtil.isFoldScreen(mContext)
        val resId = if (isFoldScreen) R.layout.manu_custom_nfc_view_fold else R.layout.manu_custom_nfc_view
        val view: View = LayoutInflater.from(mContext).inflate(
            resId, this, false
        )
        // Each cast throws if the id is missing or holds another view type; update later
        // dereferences mCardView with !!, so initCustomView must run first.
        mCardView = view.findViewById<View>(R.id.card_nfc) as ImageView
        mCardViewContainer = view.findViewById<View>(R.id.rl_nfc_card_container) as RelativeLayout
        tvNfcStatus = view.findViewById<View>(R.id.nfc_recognize_state) as TextView
        tvNfcTitle = view.findViewById<View>(R.id.nfc_title_top) as TextView

        if (FoldScreenUtil.isFoldScreen(mContext)) {
            var marginStartAndEnd = 0
            if (FoldScreenUtil.isFoldOpen(mContext)) {
                marginStartAndEnd = mContext.resources
                    .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end).toInt()
            }
            if (tvNfcTitle != null) {
                tvNfcTitle!!.setPadding(marginStartAndEnd, 0, marginStartAndEnd, 0)
            }
        }
        return view
    }

    override fun update(manuCheckData: ManuCheckData) {
        val data = manuCheckData.data
        if (data != null) {
            // Only an Int equal to 1 triggers the change; a Long 1L, a String "1", a missing key
            // or a null map all leave the view as it is.
            val resultO = data[NFC_RESULT_KEY]
            val result = if (resultO is Int) resultO else null
            if (result != null && result == 1) {
                updateNfcState()
            }
        }
    }

    private fun updateNfcState() {
        // Tints the rounded card drawable with the theme's primary color and shows the recognized
        // text; mContext must be a ContextThemeWrapper or the cast throws.
        val background = mContext.resources.getDrawable(R.drawable.card_background_radius, null)
        val primaryColor = PluginThemeUtils.getCouiColorPrimary(
            mContext as ContextThemeWrapper,
            com.support.appcompat.R.attr.couiColorPrimary
        )
        val colorDrawable = COUITintUtil.tintDrawable(background, primaryColor)
        mCardView!!.setImageDrawable(colorDrawable)
        if (tvNfcStatus != null) {
            tvNfcStatus!!.setText(R.string.nfc_recognized)
        }
    }

    companion object {
        /**
         * Key shared with ItemNfcCheck.onNewIntent for the result value in ManuCheckData.data.
         */
        const val NFC_RESULT_KEY = "nfc_result_key"
    }
}
