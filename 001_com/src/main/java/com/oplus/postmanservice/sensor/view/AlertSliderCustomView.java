/*
 * Inline check-item view for the alert slider that only offers a start button. Tapping it launches
 * AlertSliderCheckActivity, which runs the steps itself and reports through
 * AlertSliderCheckController. For that reason the base view's positive and negative controls are
 * hidden. Fold screens get a separate layout, with horizontal title padding when unfolded. The
 * button width is recomputed on configuration changes.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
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
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;
import android.app.Activity;

public class AlertSliderCustomView extends BaseCustomView {
    /**
     * Upper font-scale level passed to the resize helper for the start button.
     */
    private static final int FONT_SCALE_LEVEL_4 = 4;
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;
    private static final String TAG = "TriStageKeyCustomView";
    COUIButton mStartCheckButton;

    public AlertSliderCustomView(Context context) {
        super(context);
    }

    public AlertSliderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertSliderCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlertSliderCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * getTextSize returns pixels, so unit COMPLEX_UNIT_PX keeps the value consistent. The helper limits
     * growth under large font scales to scaleLevel.
     */
    private void resizeSuitableFontSize(Context context, TextView textView, int scaleLevel) {
        // A null view is skipped, so missing layout items do not stop setup.
        if (textView == null) {
            return;
        }
        float fontScale = context.getResources().getConfiguration().fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) COUIChangeTextUtil.f(textView.getTextSize(), fontScale, scaleLevel));
    }

    /**
     * Starts the check for a result from the current activity when it is alive. Otherwise it
     * starts from the view's context with FLAG_ACTIVITY_NEW_TASK, which a non-activity context
     * needs, and no result is requested.
     */
    private void startCheckView() {
        Log.d(TAG, "start check");
        Intent intent = new Intent(this.mContext, AlertSliderCheckActivity.class);
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(intent);
        }
    }

    @Override
    public View initCustomView(View bottomView) {
            // Fold screens use a separate layout chosen at inflate time. The layout is not swapped
            // again later.
            int layoutId = R.layout.view_tri_stage_key;
        if (FoldScreenUtil.isFoldScreen(this.mContext)) {
            layoutId = R.layout.view_tri_stage_key_fold;
        }
        View itemView = LayoutInflater.from(this.mContext).inflate(layoutId, this, false);
        TextView titleTextView = itemView.findViewById(R.id.tv_title_top);
        if (titleTextView != null) {
            titleTextView.setText(R.string.tip_start);
            if (FoldScreenUtil.isFoldScreen(this.mContext)) {
                // The title padding is zero when folded and the result-info margin when unfolded.
                // It is applied only on fold screens.
                int paddingValue = 0;
                if (FoldScreenUtil.isFoldOpen(this.mContext)) {
                    paddingValue = (int) this.mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                titleTextView.setPadding(paddingValue, 0, paddingValue, 0);
            }
        }
        ImageView promptImageView = itemView.findViewById(R.id.iv_prompt);
        if (promptImageView != null) {
            promptImageView.setImageResource(R.drawable.tri_stage_origin);
            // Keeps force-dark from recoloring the prompt image.
            promptImageView.setForceDarkAllowed(false);
        }
        this.mStartCheckButton = itemView.findViewById(R.id.tri_key_start);
        if (this.mStartCheckButton != null) {
            this.mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) this.mContext, com.support.appcompat.R.attr.couiColorPrimary));
            // The font size is adjusted once, from the button's current pixel size and the system
            // font scale.
            resizeSuitableFontSize(this.mContext, this.mStartCheckButton, FONT_SCALE_LEVEL_4);
            ScreenUtil.setMainButtonWidth(this.mContext.getResources(), this.mStartCheckButton);
            this.mStartCheckButton.setOnClickListener(startButtonView -> {
                    this.startCheckView();
                });
        }
        // The pass and fail controls are hidden because the result comes from the launched
        // activity rather than from this view.
        if (this.mPositiveView != null) {
            this.mPositiveView.setVisibility(View.GONE);
        }
        if (this.mNegativeView != null) {
            this.mNegativeView.setVisibility(View.GONE);
        }
        return itemView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button width is recomputed because it depends on the current resources.
        if (this.mStartCheckButton != null) {
            ScreenUtil.setMainButtonWidth(this.getResources(), this.mStartCheckButton);
        }
    }

    @Override
    public void update(ManuCheckData data) {
        // Adds nothing beyond the base update, since results arrive through the activity and its
        // controller.
        super.update(data);
    }
}
