/*
 * Shows the manual light sensor check. It inflates a fold or standard layout, sets the instruction
 * texts and fold sizing, and relabels the base positive and negative buttons as changed and not
 * changed. update displays the reading that LightSensorItem publishes under the
 * light_manu_data_result key.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;

import java.util.HashMap;

public class LightSensorCustomView extends BaseCustomView {

    private TextView statusValue;

    private LinearLayout statusLayout;

    private TextView titleTop;

    private TextView titleBottom;

    /**
     * The constructors chain down, filling null attributes and zero style values, to the
     * four-argument base constructor.
     */
    public LightSensorCustomView(Context context) {
        this(context, null);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LightSensorCustomView(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View initCustomView(View customView) {
        // isFoldScreen chooses the layout. The tree is returned rather than attached here.
        View view = LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext)
                ? ResourceIds.Layout.manu_custom_light_view_fold : ResourceIds.Layout.manu_custom_light_view, this, false);


        titleTop = view.findViewById(ResourceIds.Id.light_view_title_top);
        titleBottom = view.findViewById(ResourceIds.Id.light_view_title_bottom);
        statusValue = view.findViewById(ResourceIds.Id.check_status_value);
        View lightImage = view.findViewById(ResourceIds.Id.light_view_content_1);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(), lightImage);

        statusLayout = view.findViewById(ResourceIds.Id.check_status);

        if (titleTop != null) {
            titleTop.setText(ResourceIds.StringRes.sensor_check_light_remind);
            // On fold screens left and right padding use result_info_small_text_margin_end when
            // open and zero when folded. Top and bottom padding become zero.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int marginEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    marginEnd = (int) mContext.getResources().getDimension(
                            ResourceIds.Dimen.result_info_small_text_margin_end);
                }
                titleTop.setPadding(marginEnd, 0, marginEnd, 0);
            }
        }

        if (titleBottom != null) {
            titleBottom.setText(ResourceIds.StringRes.sensor_check_status_light_remind);
        }

        // The base buttons stay visible here, relabelled so the user can answer whether the
        // reading changed.
        if (mPositiveView != null) {
            mPositiveView.setText(ResourceIds.StringRes.custom_positive_change);
        }

        if (mNegativeView != null) {
            mNegativeView.setText(ResourceIds.StringRes.custom_negative_nochange);
        }

        return view;
    }

    /**
     * Only a String stored under light_manu_data_result is shown. Missing extras, other value
     * types or a missing status view leave the text as it is. A string such as 120 from
     * LightSensorItem appears as is.
     */
    @Override
    public void update(ManuCheckData data) {
        HashMap<String, Object> extraData = data.extras;
        if (extraData != null) {
            Object value = extraData.get("light_manu_data_result");
            if (value instanceof String && statusValue != null) {
                statusValue.setText(String.valueOf(value));
            }
        }
    }
}
