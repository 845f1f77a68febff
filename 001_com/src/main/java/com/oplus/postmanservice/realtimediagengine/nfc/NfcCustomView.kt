/*
 * Shows the NFC step of a manual check and switches it to a "recognized" look once a card is read.
 * initCustomView inflates a fold or regular layout and caches the card image, its container and
 * two text views. If the current check item has already passed NFC, initCustomView applies the
 * recognized state at once. update reads "nfc_result_key" from the incoming ManuCheckData extras
 * and applies the same state when the value is 1. updateNfcState relies on the cached views, so
 * initCustomView must run before any update that carries a result.
 */
package com.oplus.postmanservice.realtimediagengine.nfc

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.tintimageview.COUITintUtil
import com.oplus.postmanservice.realtimediagengine.R
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData

class NfcCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These stay null until initCustomView inflates the layout, and updateNfcState dereferences
     * mCardView with !!.
     */
    private var mCardView: ImageView? = null
    private var mCardViewContainer: RelativeLayout? = null
    private var tvNfcStatus: TextView? = null
    private var tvNfcTitle: TextView? = null

    override fun initCustomView(parent: View): View {
        val item = CheckCategoryManager.getInstance(mContext).currentCheckItem
        // Fold devices get their own layout, whether open or closed, and the padding step below
        // then tunes it by hinge state.
        val layoutId = if (FoldScreenUtil.isFoldScreen(mContext))
            R.layout.manu_custom_nfc_view_fold
        else
            R.layout.manu_custom_nfc_view

        // The view is inflated with this as the parent only for layout params and is returned
        // unattached (attachToRoot false), so the caller adds it.
        return LayoutInflater.from(mContext).inflate(
            layoutId,
            this,
            false
        ).apply {
            mCardView = findViewById(R.id.card_nfc)
            mCardViewContainer = findViewById(R.id.rl_nfc_card_container)
            tvNfcStatus = findViewById(R.id.nfc_recognize_state)
            tvNfcTitle = findViewById(R.id.nfc_title_top)
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // setPadding sets left and right to the same value. When the fold is open, both
                // sides get the dimension. When it is closed, both are 0, which clears any
                // horizontal padding the layout declared.
                val endPaddingPx = if (FoldScreenUtil.isFoldOpen(mContext)) mContext.resources.getDimension(
                    R.dimen.result_info_small_text_margin_end
                ).toInt() else 0
                tvNfcTitle?.setPadding(endPaddingPx, 0, endPaddingPx, 0)
            }
            // A view inflated after the card was already read starts out showing it as recognized
            // instead of waiting for another update.
            if (item is NfcCheckItem && item.nfcChecked) {
                updateNfcState()
            }
        }
    }

    override fun update(manuCheckData: ManuCheckData) {
        // extras may be null. A missing key or a value that is not an Int (as? gives null) leaves
        // the view unchanged. No path here resets the view to unrecognized.
        val results = manuCheckData.extras

        results?.get("nfc_result_key")?.let {
            val result = it as? Int
            // 1 marks a recognized NFC card
            if (result == 1) {
                updateNfcState()
            }
        }
    }

    private fun updateNfcState() {
        val drawableS =
            mContext.resources.getDrawable(R.drawable.card_background_radius)
        // The card background is tinted with the theme's couiColorPrimary, so the recognized look
        // follows the active theme color.
        val drawable = COUITintUtil.tintDrawable(
            drawableS,
            COUIContextUtil.getAttrColor(
                mContext,
                R.attr.couiColorPrimary
            )
        )
        mCardView!!.setImageDrawable(drawable)
        tvNfcStatus?.setText(R.string.nfc_recognized)
    }
}
