/*
 * Builds the flash-lamp confirmation panel by inflating the fold or regular layout, sizing its
 * content image for the fold state and setting a fixed title.
 */
package com.oplus.postmanservice.auxiliary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.auxiliary.R;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;

public class FlashLampCustomView extends BaseCustomView {
    private static final String TAG = "FlashLampCustomView";

    public FlashLampCustomView(Context context) {
        this(context, null);
    }

    public FlashLampCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashLampCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FlashLampCustomView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View parent) {
        int layoutId = FoldScreenUtil.isFoldScreen(mContext) ?
                R.layout.manu_custom_flash_lamp_view_fold : R.layout.manu_custom_flash_lamp_view;
        // Inflated with attachToRoot false, so the returned view has no parent yet and the caller
        // must attach it.
        View view = LayoutInflater.from(mContext).inflate(layoutId, this, false);
        TextView topTitle = view.findViewById(R.id.flash_lamp_view_title_top);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(),
                view.findViewById(R.id.flash_lamp_view_content_1));
        // If the layout has no such title view, the view is returned with only the image height
        // adjusted.
        if (topTitle != null) {
            topTitle.setText(R.string.confirm_item_flash_lamp_title);
            // On fold screens both horizontal paddings are forced to zero when folded, replacing
            // any layout padding, and to the small-text end margin in pixels when unfolded. Other
            // devices keep the layout's padding.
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
