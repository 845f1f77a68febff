/*
 * Builds the dialog body for a manual proximity check and swaps its status image as results
 * arrive. initCustomView inflates a fold or standard layout, keeps the two title views and two
 * status images, tints the change image with the theme's primary color and sets the prompt and
 * button texts. update then reads an Integer result from the check data map and calls
 * changeCheckStatus, which shows one image and hides the other. update relies on initCustomView
 * having run first; before that the image fields are null and changeCheckStatus only logs an
 * error.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

/**
 * Custom view of the proximity sensor check item
 */
public class ProximitySensorCustomView extends BaseCustomView {
    /**
     * Map key that update reads; the value is expected to be an Integer equal to RESULT_NEAR or
     * RESULT_FAR.
     */
    public static final String PROXIMITY_MANU_DATA_RESULT = "proximity_manu_data_result";
    /**
     * Near (0) switches to the change image and far (1) back to the idle image; any other Integer
     * leaves the images as they are.
     */
    public static final int RESULT_NEAR = 0;
    public static final int RESULT_FAR = 1;
    private static final String TAG = "ProximitySensorCustomView";
    /**
     * Internal codes for changeCheckStatus, separate from the RESULT values: near 0 maps to
     * STATUS_CHANGE 1 and far 1 maps to STATUS_IDLE 0.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CHANGE = 1;
    private TextView mTopTitle;
    private TextView mBottomTitle;
    private ImageView mImageStatusIdle;
    private ImageView mImageStatusChange;

    public ProximitySensorCustomView(Context context) {
        this(context, null);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View dialogView) {
        boolean isFoldScreen = FoldScreenUtil.isFoldScreen(mContext);
        // attachToRoot is false, so this view only supplies layout params and the inflated tree is
        // returned for the caller to place.
        View proximityCustomView = LayoutInflater.from(mContext).inflate(
                isFoldScreen ? R.layout.manu_custom_proximity_view_fold : R.layout.manu_custom_proximity_view, this, false);
        mTopTitle = proximityCustomView.findViewById(R.id.proximity_view_title_top);
        mBottomTitle = proximityCustomView.findViewById(R.id.proximity_view_title_bottom);
        mImageStatusIdle = proximityCustomView.findViewById(R.id.check_status_idle);
        mImageStatusChange = proximityCustomView.findViewById(R.id.check_status_change);
        // The cast requires the change image's drawable to be a GradientDrawable shape; setting
        // its color tints that indicator.
        GradientDrawable drawable = (GradientDrawable) mImageStatusChange.getDrawable();
        // The cast requires mContext to be a ContextThemeWrapper, such as an Activity, so the
        // theme attribute can be resolved.
        int primaryColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) mContext,
                com.support.appcompat.R.attr.couiColorPrimary);
        drawable.setColor(primaryColor);
        View customView = proximityCustomView.findViewById(R.id.proximity_view_content);
        FoldScreenUtil.setSensorFoldImgHeight(getContext(), customView);
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.sensor_check_proximity_remind);
            // When open, the title gets the small end margin as padding on both sides; when
            // folded, padding is set to 0, replacing any padding from the layout.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // fold set padding in code.
                boolean isOpenFold = FoldScreenUtil.isFoldOpen(mContext);
                final float marginEnd = isOpenFold ? mContext.getResources()
                        .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end) : 0;
                mTopTitle.setPadding((int) marginEnd, 0, (int) marginEnd, 0);
            }
        }
        if (mBottomTitle != null) {
            mBottomTitle.setText(R.string.sensor_check_status_proximity_remind);
        }
        if (mPositiveView != null) {
            mPositiveView.setText(R.string.custom_positive_change);
        }
        if (mNegativeView != null) {
            mNegativeView.setText(R.string.custom_negative_nochange);
        }
        return proximityCustomView;
    }

    /**
     * Status values other than STATUS_CHANGE and STATUS_IDLE change nothing.
     */
    private void changeCheckStatus(int statu) {
        if (mImageStatusIdle == null || mImageStatusChange == null) {
            Log.e(TAG, "changeCheckStatu failed: ImageStatus views are null!");
            return;
        }
        if (statu == STATUS_CHANGE) {
            mImageStatusIdle.setVisibility(View.GONE);
            mImageStatusChange.setVisibility(View.VISIBLE);
        } else if (statu == STATUS_IDLE) {
            mImageStatusIdle.setVisibility(View.VISIBLE);
            mImageStatusChange.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(ManuCheckData Data) {
        // Data itself must be non-null; only its map is checked.
        HashMap hashMapData = Data.data;
        if (hashMapData != null) {
            Object callbackValue = hashMapData.get(PROXIMITY_MANU_DATA_RESULT);
            // Missing or non-Integer values are ignored, so the display keeps its last state.
            if (callbackValue instanceof Integer) {
                int proximityTestResult = (int) callbackValue;
                if (proximityTestResult == RESULT_NEAR) {
                    changeCheckStatus(STATUS_CHANGE);
                } else if (proximityTestResult == RESULT_FAR) {
                    changeCheckStatus(STATUS_IDLE);
                }
            }
        }
    }
}
