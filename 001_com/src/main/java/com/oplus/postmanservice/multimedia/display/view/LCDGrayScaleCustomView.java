/*
 * Diagnostic card that offers a gray-scale screen test. initCustomView inflates a fold or regular
 * layout, then sets the title text and the gray-scale sample image. It styles the start button,
 * which opens LCDCheckActivity with extra_check_type 1, and hides the base card's positive and
 * negative views. onConfigurationChanged recomputes the button width.
 */
package com.oplus.postmanservice.multimedia.display.view;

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
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.multimedia.R;
import android.app.Activity;

public class LCDGrayScaleCustomView extends BaseCustomView {
    /**
     * Level passed to getSuitableFontSize to limit how far the system font scale can enlarge the
     * button text.
     */
    private static final int FONT_SCALE_LEVEL_4 = 4;
    /**
     * Request code for startActivityForResult; the result goes to the launching activity, not to
     * this view.
     */
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;
    private static final String TAG = "LCDGrayScaleCustomView";
    private ImageView mLCDGrayScaleContent;
    private TextView mLCDGrayScaleTopLabel;
    private COUIButton mStartCheckButton;

    public LCDGrayScaleCustomView(Context context) {
        super(context);
    }

    public LCDGrayScaleCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCDGrayScaleCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LCDGrayScaleCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null textView is skipped; the new size is derived from the view's current pixel size.
     */
    private void resizeSuitableFontSize(Context context, TextView textView, int fontScaleLevel) {
        if (textView != null) {
            // Unit COMPLEX_UNIT_PX matches getTextSize. The size is scaled for the system font
            // scale, capped at level 4, and truncated to whole pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((int) COUIChangeTextUtil.getSuitableFontSize(textView.getTextSize(), context.getResources().getConfiguration().fontScale, fontScaleLevel)));
        }
    }

    @Override // com.oplus.postmanservice.detect.realtime.widget.BaseCustomView
    public View initCustomView(View parentView) {
        // attachToRoot is false, so the inflated view is returned without being added to this
        // view.
        View view = LayoutInflater.from(this.mContext).inflate(FoldScreenUtil.isFoldScreen(this.mContext) ? R.layout.screen_custom_view_fold : R.layout.screen_custom_view, this, false);
        Log.d(TAG, "initCustomView");
        this.mLCDGrayScaleTopLabel = view.findViewById(R.id.screen_check_title_top);
        if (this.mLCDGrayScaleTopLabel != null) {
            this.mLCDGrayScaleTopLabel.setText(R.string.screen_lcd_gray_scale_top_title);
            // Only on foldable devices: when unfolded, both sides get the margin dimension, and
            // when folded both are set to 0. Top and bottom padding are always set to 0 here.
            if (FoldScreenUtil.isFoldScreen(this.mContext)) {
                int paddingLeft = 0;
                if (FoldScreenUtil.isFoldOpen(this.mContext)) {
                    paddingLeft = (int) this.mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                this.mLCDGrayScaleTopLabel.setPadding(paddingLeft, 0, paddingLeft, 0);
            }
        }
        this.mLCDGrayScaleContent = view.findViewById(R.id.screen_check_view_content);
        if (this.mLCDGrayScaleContent != null) {
            this.mLCDGrayScaleContent.setImageResource(R.drawable.screen_lcd_gray_scale);
            // Keeps force dark from recoloring the gray-scale sample, which would change the
            // shades shown.
            this.mLCDGrayScaleContent.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), this.mLCDGrayScaleContent);
        }
        this.mStartCheckButton = view.findViewById(R.id.screen_check_start);
        if (this.mStartCheckButton != null) {
            // The cast requires getContext() to be a ContextThemeWrapper; any other context type
            // throws ClassCastException.
            this.mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) getContext(), com.support.appcompat.R.attr.couiColorPrimary));
            resizeSuitableFontSize(this.mContext, this.mStartCheckButton, FONT_SCALE_LEVEL_4);
            ScreenUtil.setMainButtonWidth(this.mContext.getResources(), this.mStartCheckButton);
            this.mStartCheckButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d(LCDGrayScaleCustomView.TAG, "onClick");
                    Intent intent = new Intent(LCDGrayScaleCustomView.this.mContext, LCDCheckActivity.class);
                    // Check type 1 is used for the gray-scale test.
                    intent.putExtra("extra_check_type", 1);
                    // Launches for a result from the current activity when it is alive. Otherwise
                    // it starts from mContext with plain startActivity, and no result comes back.
                    Activity activity = ActivityUtils.getCurrentActivity();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        Log.d(LCDGrayScaleCustomView.TAG, "activity 2");
                        LCDGrayScaleCustomView.this.mContext.startActivity(intent);
                        return;
                    }
                    Log.d(LCDGrayScaleCustomView.TAG, "activity 1");
                    activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
                }
            });
        }
        if (this.mPositiveView != null) {
            // The start button is the only action offered on this card.
            this.mPositiveView.setVisibility(View.GONE);
        }
        // The negative view is hidden as well, leaving the start button as the only action on the
        // card.
        if (this.mNegativeView != null) {
            this.mNegativeView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A rotation or fold change can alter the available width, so only the button width is
     * recomputed; the title padding set in initCustomView stays as it was.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mStartCheckButton != null) {
            ScreenUtil.setMainButtonWidth(getResources(), this.mStartCheckButton);
        }
    }
}
