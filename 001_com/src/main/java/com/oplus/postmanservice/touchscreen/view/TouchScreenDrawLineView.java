/*
 * Diagnosis card for the touch-screen drawing check. It inflates a fold or regular layout, styles
 * the title, image and start button, and hides the positive and negative result views. Clicking
 * start launches TouchDrawActivity, for a result when a live current activity exists, and
 * registers a TouchDrawController callback. That callback turns NORMAL and ABNORMAL codes into the
 * card's positive or negative result, and any other code into a manual-check user operation.
 */
package com.oplus.postmanservice.touchscreen.view;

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
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.touchscreen.R;
import android.app.Activity;

import java.lang.ref.WeakReference;

public class TouchScreenDrawLineView extends BaseCustomView {
    private static final int FONT_SCALE_LEVEL_4 = 4;
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;
    COUIButton mStartCheckButton;

    public TouchScreenDrawLineView(Context context) {
        super(context);
    }

    public TouchScreenDrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScreenDrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchScreenDrawLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View customView) {
        View view;
        if (FoldScreenUtil.isFoldScreen(this.mContext)) {
            view = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.touch_screen_view_fold, this, false);
        } else {
            view = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.touch_screen_view, this, false);
        }
        TextView topTitle = view.findViewById(R.id.screen_check_title_top);
        if (topTitle != null) {
            topTitle.setText(R.string.screen_touch_draw_line_top_title);
            // On a fold device the title gets side padding from a shared dimension while unfolded
            // and zero padding while folded; other devices keep the layout's padding.
            if (FoldScreenUtil.isFoldScreen(this.mContext)) {
                int padding = 0;
                if (FoldScreenUtil.isFoldOpen(this.mContext)) {
                    padding = (int) this.mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                topTitle.setPadding(padding, 0, padding, 0);
            }
        }
        ImageView image = view.findViewById(R.id.screen_check_view_content);
        if (image != null) {
            image.setImageResource(R.drawable.ic_touchtcreendrawline);
            // Force-dark is turned off so the platform does not recolor the illustration in dark
            // mode.
            image.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), image);
        }
        this.mStartCheckButton = view.findViewById(R.id.screen_check_start);
        if (this.mStartCheckButton != null) {
            this.mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) getContext(), com.support.appcompat.R.attr.couiColorPrimary));
            resizeSuitableFontSize(this.mContext, this.mStartCheckButton, FONT_SCALE_LEVEL_4);
            ScreenUtil.INSTANCE.setMainButtonWidth(this.mContext.getResources(), this.mStartCheckButton);
            this.mStartCheckButton.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, TouchDrawActivity.class);
                Activity activity = ActivityUtils.getCurrentActivity();
                // Without a usable current activity, the check starts from the card's context with
                // NEW_TASK and no result code comes back; otherwise the current activity receives
                // the result under request code 1000.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    //没有Activity不能使用startActivityForResult
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
                }
                // The callback is registered on every click, replacing any earlier one, and holds
                // the card only weakly so the singleton does not keep it reachable; once the card
                // is collected, a result does nothing.
                WeakReference<TouchScreenDrawLineView> viewRef = new WeakReference<>(this);
                TouchDrawController.getInstance().setCallback(result -> {
                    TouchScreenDrawLineView card = viewRef.get();
                    if (card == null) {
                        return;
                    }
                    if (result == DiagnosisResult.ABNORMAL.getCodeInt()) {
                        card.setNegativeResult();
                    } else if (result == DiagnosisResult.NORMAL.getCodeInt()) {
                        card.setPositiveResult();
                    } else {
                        card.getOperation().onUserOperation(new ManuCheckData());
                    }
                });
            });
        }
        // Both result views start hidden when the card is built.
        if (mPositiveView != null) {
            mPositiveView.setVisibility(View.GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mStartCheckButton != null) {
            // Recomputes the start button's width with the resources of the new configuration.
            ScreenUtil.INSTANCE.setMainButtonWidth(getResources(), this.mStartCheckButton);
        }
    }

    /**
     * Converts the view's pixel text size through COUIChangeTextUtil, using the current font scale
     * and the given level, truncates it to whole pixels and sets it back in pixel units; a null
     * view is skipped.
     */
    private void resizeSuitableFontSize(Context context, TextView textView, int fontScaleLevel) {
        if (textView != null) {
            int textSize = (int) COUIChangeTextUtil.f(textView.getTextSize(), context.getResources().getConfiguration().fontScale, fontScaleLevel);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        }
    }
}
