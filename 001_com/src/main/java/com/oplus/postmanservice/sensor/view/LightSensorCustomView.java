/*
 * Builds the ambient light sensor check screen: a fold or regular layout with an instruction
 * title, a status line and result buttons relabelled with the change and no-change strings.
 * Readings arrive through update as ManuCheckData. Only a String stored under
 * light_manu_data_result is copied into the status value text.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

public class LightSensorCustomView extends BaseCustomView {

    private static final String TAG = "LightSensorCustomView";

    private TextView mTopTitle;
    private TextView mBottomTitle;
    private TextView mCheckStatusValue;
    private LinearLayout mLinearLayout;
    private ImageView mLightImg;

    public LightSensorCustomView(Context context) {
        this(context, null);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化自定义布局
     *
     * @return 加载好的view
     */
    @Override
    public View initCustomView(View parent) {
        // The fold check chooses between the two layouts and is repeated below for the title
        // padding. The tree is returned unattached because attachToRoot is false.
        View root = LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext) ? R.layout.manu_custom_light_view_fold :
                R.layout.manu_custom_light_view, this, false);
        mTopTitle = root.findViewById(R.id.light_view_title_top);
        mBottomTitle = root.findViewById(R.id.light_view_title_bottom);
        mCheckStatusValue = root.findViewById(R.id.check_status_value);
        View imageView = root.findViewById(R.id.light_view_content_1);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(), imageView);
        mLinearLayout = root.findViewById(R.id.check_status);
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.sensor_check_light_remind);

            // On fold devices the title's horizontal padding is reset to 0 when folded, or to the
            // result_info_small_text_margin_end dimension truncated to int when open. Top and
            // bottom padding become 0 in both cases, and non-fold devices keep the layout's
            // padding.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int foldTitleMarginEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    foldTitleMarginEnd = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                mTopTitle.setPadding(foldTitleMarginEnd, 0, foldTitleMarginEnd, 0);
            }
        }

        if (mBottomTitle != null) {
            mBottomTitle.setText(R.string.sensor_check_status_light_remind);
        }
        if (mPositiveView != null) {
            mPositiveView.setText(R.string.custom_positive_change);
        }
        if (mNegativeView != null) {
            mNegativeView.setText(R.string.custom_negative_nochange);
        }

        return root;
    }

    /**
     * 更新界面显示
     *
     * @param result 展示信息
     */
    @Override
    public void update(ManuCheckData result) {
        // A null data map, a missing key or a non-String value does nothing, so the status text
        // keeps its previous content. A String such as "120" replaces it as it is, since
        // String.valueOf adds no formatting. This override does not call super.update.
        final HashMap<String, Object> data = result.data;
        if (data != null) {
            Object o = data.get("light_manu_data_result");
            if (o instanceof String) {
                if (mCheckStatusValue != null) {
                    mCheckStatusValue.setText(String.valueOf(o));
                }
            }
        }
    }
}
