/*
 * Builds the breathing-lamp confirmation panel: it picks a fold or regular layout, sizes the
 * content image for the fold state, and writes a title with a tip into the top text view.
 */
package com.oplus.postmanservice.auxiliary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.auxiliary.BreathingLightUtils;
import com.oplus.postmanservice.auxiliary.R;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;

public class BreathLampCustomView extends BaseCustomView {
    private static final String TAG = "FlashLampCustomView";

    public BreathLampCustomView(Context context) {
        this(context, null);
    }

    public BreathLampCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreathLampCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BreathLampCustomView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View parent) {
        int layoutId = FoldScreenUtil.isFoldScreen(mContext) ?
                R.layout.manu_custom_breath_lamp_view_fold : R.layout.manu_custom_breath_lamp_view;
        // The inflated view is not attached to this view because attachToRoot is false, so whoever
        // calls initCustomView has to add the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(layoutId, this, false);
        TextView topTitle = view.findViewById(R.id.breath_lamp_view_title_top);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(),
                view.findViewById(R.id.breath_lamp_view_content_1));
        if (topTitle != null) {
            CharSequence text = mContext.getString(R.string.confirm_item_breath_lamp_title);
            // When the platform lights are supported, the ambient-lamp title replaces the
            // breath-lamp title. Either way the tip follows after one space, giving "<title>
            // <tip>".
            if (BreathingLightUtils.isOplusLightsSupported()) {
                text = mContext.getString(R.string.confirm_item_ambient_lamp_title);
            }
            text += (" " + mContext.getString(R.string.breath_lamp_tip));
            topTitle.setText(text);

            // Only fold screens get their horizontal padding set. Folded, it is zero, which also
            // clears any padding from the layout; open, both sides get the small-text end margin.
            // getDimension returns pixels as a float, and the cast drops the fraction.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int padding = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    padding = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                topTitle.setPadding(padding, 0, padding, 0);
            }
        }
        return view;
    }
}
