/*
 * Builds the entry card for the multi-touch test: it inflates a fold-screen or regular layout,
 * fills in the title, image and start button, and hides the base view's positive and negative
 * views. The start button launches MultiTouchCheckActivity, for a result when a live current
 * activity exists. The button width is set at init and set again on every configuration change.
 */
package com.oplus.postmanservice.touchscreen.realtime.multitouch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.touchscreen.R;
import android.app.Activity;

public class MultiTouchCustomView extends BaseCustomView {
    /**
     * Request code passed to startActivityForResult when the test is launched.
     */
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;

    private TextView mMultiTouchTopLabel;
    private ImageView mMultiTouchContent;
    private COUIButton mStartCheckButton;

    public MultiTouchCustomView(Context context) {
        super(context);
    }

    public MultiTouchCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTouchCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiTouchCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static final int FONT_SCALE_LEVEL_4 = 4;

    /**
     * Takes the current size in pixels and the system fontScale, passes them with scaleMode to
     * COUIChangeTextUtil, and applies the returned value in pixels truncated to int; a null view
     * is skipped.
     */
    private void resizeSuitableFontSize(Context context, TextView textView, int scaleMode) {
        if (textView != null) {
            float textSize = textView.getTextSize();
            float fontScale = context.getResources().getConfiguration().fontScale;
            float changeTextSize = COUIChangeTextUtil.f(textSize, fontScale, scaleMode);
            // The unit must be PX because getTextSize returns pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) changeTextSize);
        }
    }


    @Override
    public View initCustomView(View parent) {
        // attachToRoot is false; the view is returned for the caller to place.
        View rootView = LayoutInflater.from(mContext).inflate(
                FoldScreenUtil.isFoldScreen(mContext) ? R.layout.touch_screen_view_fold : R.layout.touch_screen_view,
                this,
                false
        );

        mMultiTouchTopLabel = rootView.findViewById(R.id.screen_check_title_top);
        if (mMultiTouchTopLabel != null) {
            mMultiTouchTopLabel.setText(R.string.screen_multi_touch_top_title);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int rightMargin = 0;
                // On a fold screen the label is padded in either state: open uses the result-info
                // end margin on both sides, folded sets 0.
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    rightMargin = (int) mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                mMultiTouchTopLabel.setPadding(rightMargin, 0, rightMargin, 0);
            }
        }

        mMultiTouchContent = rootView.findViewById(R.id.screen_check_view_content);
        if (mMultiTouchContent != null) {
            mMultiTouchContent.setImageResource(R.drawable.screen_multi_touch);
            // Keeps the system's forced dark mode from altering the illustration.
            mMultiTouchContent.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), mMultiTouchContent);
        }

        mStartCheckButton = rootView.findViewById(R.id.screen_check_start);
        if (mStartCheckButton != null) {
            // The cast requires the view's context to be a ContextThemeWrapper; any other context
            // throws ClassCastException.
            mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) getContext(), com.support.appcompat.R.attr.couiColorPrimary));
            resizeSuitableFontSize(mContext, mStartCheckButton, FONT_SCALE_LEVEL_4);
            ScreenUtil.setMainButtonWidth(mContext.getResources(), mStartCheckButton);
            mStartCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MultiTouchCheckActivity.class);
                    Activity activity = ActivityUtils.getCurrentActivity();
                    // A live current activity starts the test for a result with request code 1000.
                    // Otherwise the intent needs FLAG_ACTIVITY_NEW_TASK to start from a
                    // non-activity context, and no result comes back.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        // The start button takes the place of these views, so both are hidden.
        if (mPositiveView != null) {
            mPositiveView.setVisibility(GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(GONE);
        }
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the button width for the new configuration.
        if (mStartCheckButton != null) {
            ScreenUtil.setMainButtonWidth(getResources(), mStartCheckButton);
        }
    }
}
