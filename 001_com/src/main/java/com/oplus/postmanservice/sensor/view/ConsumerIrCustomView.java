/*
 * Builds the content of the consumer infrared check screen. initCustomView picks a fold or regular
 * layout, sets the instruction title and relabels the base class's positive and negative buttons
 * with infrared strings. There is no update override, so the view does not change after it is
 * inflated.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

public class ConsumerIrCustomView extends BaseCustomView {
    private static final String TAG = "ConsumerIrCustomView";

    private TextView mTopTitle;

    public ConsumerIrCustomView(Context context) {
        this(context, null);
    }

    public ConsumerIrCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumerIrCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConsumerIrCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View view) {
        // The fold layout is chosen here, and the same check below decides whether the title
        // padding is reset, so both follow the device type.
        int foldScreenLayoutId = FoldScreenUtil.isFoldScreen(mContext) ? R.layout.manu_custom_consumer_ir_view_fold : R.layout.manu_custom_consumer_ir_view;
        // attachToRoot is false, so the tree is only returned and attaching it is left to the
        // caller of initCustomView.
        View root = LayoutInflater.from(mContext).inflate(foldScreenLayoutId, this, false);

        mTopTitle = root.findViewById(R.id.consumer_ir_view_title_top);
        View imageView = root.findViewById(R.id.consumer_ir_view_content_1);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(), imageView);
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.consumer_ir_top_title);

            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // Start and end padding become 0 when the fold device is folded. When it is open
                // they become the result_info_small_text_margin_end dimension truncated to int, so
                // 24.6px gives 24px on each side. Top and bottom padding are set to 0 in both
                // cases, and non-fold devices keep the layout's own padding.
                int foldTitleMarginEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    foldTitleMarginEnd = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                mTopTitle.setPadding(foldTitleMarginEnd, 0, foldTitleMarginEnd, 0);
            }
        }

        if (mPositiveView != null) {
            mPositiveView.setText(R.string.consumer_ir_positive);
        }
        if (mNegativeView != null) {
            mNegativeView.setText(R.string.consumer_ir_negative);
        }
        return root;
    }
}
