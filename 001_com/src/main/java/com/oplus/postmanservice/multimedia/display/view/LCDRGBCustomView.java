/*
 * Diagnostic card that offers an RGB screen test, built the same way as the gray-scale card but
 * with its own title and image. The start button opens LCDCheckActivity with extra_check_type 2
 * during field or idle diagnosis and 0 otherwise. The base card's positive and negative views are
 * hidden, and onConfigurationChanged recomputes the button width.
 */
package com.oplus.postmanservice.multimedia.display.view;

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
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.multimedia.R;
import android.app.Activity;

public class LCDRGBCustomView extends BaseCustomView {
    /**
     * Level that caps font scaling of the start button text.
     */
    private static final int FONT_SCALE_LEVEL_4 = 4;
    /**
     * Request code for startActivityForResult; the result is handled by the launching activity.
     */
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;
    private ImageView mLCDRGBContent;
    private TextView mLCDRGBTopLabel;
    private COUIButton mStartCheckButton;

    public LCDRGBCustomView(Context context) {
        super(context);
    }

    public LCDRGBCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCDRGBCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LCDRGBCustomView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Resizes in pixels from the current text size, scaled for the system font scale up to the
     * given level and truncated to a whole pixel; a null view is skipped.
     */
    private void resizeSuitableFontSize(Context context, TextView textView, int fontScaleLevel) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((int) COUIChangeTextUtil.getSuitableFontSize(textView.getTextSize(), context.getResources().getConfiguration().fontScale, fontScaleLevel)));
        }
    }

    @Override // com.oplus.postmanservice.detect.realtime.widget.BaseCustomView
    public View initCustomView(View parentView) {
        // Inflated without attaching, and the view is returned for the base class to place.
        View view = LayoutInflater.from(this.mContext).inflate(FoldScreenUtil.isFoldScreen(this.mContext) ? R.layout.screen_custom_view_fold : R.layout.screen_custom_view, this, false);
        this.mLCDRGBTopLabel = view.findViewById(R.id.screen_check_title_top);
        if (this.mLCDRGBTopLabel != null) {
            this.mLCDRGBTopLabel.setText(R.string.screen_lcd_rgb_top_title);
            // On foldable devices only: the margin dimension on both sides when unfolded, 0 when
            // folded, with vertical padding set to 0.
            if (FoldScreenUtil.isFoldScreen(this.mContext)) {
                int paddingLeft = 0;
                if (FoldScreenUtil.isFoldOpen(this.mContext)) {
                    paddingLeft = (int) this.mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                this.mLCDRGBTopLabel.setPadding(paddingLeft, 0, paddingLeft, 0);
            }
        }
        this.mLCDRGBContent = view.findViewById(R.id.screen_check_view_content);
        if (this.mLCDRGBContent != null) {
            this.mLCDRGBContent.setImageResource(R.drawable.screen_lcd_rgb);
            // Stops force dark from recoloring the RGB sample image.
            this.mLCDRGBContent.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), this.mLCDRGBContent);
        }
        this.mStartCheckButton = view.findViewById(R.id.screen_check_start);
        if (this.mStartCheckButton != null) {
            // Requires getContext() to be a ContextThemeWrapper, otherwise the cast throws.
            this.mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) getContext(), com.support.appcompat.R.attr.couiColorPrimary));
            resizeSuitableFontSize(this.mContext, this.mStartCheckButton, FONT_SCALE_LEVEL_4);
            ScreenUtil.setMainButtonWidth(this.mContext.getResources(), this.mStartCheckButton);
            this.mStartCheckButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(LCDRGBCustomView.this.mContext, LCDCheckActivity.class);
                    // Field and idle diagnosis request type 2, and every other detect type
                    // requests type 0.
                    if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS || DetectFilter.getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS) {
                        intent.putExtra("extra_check_type", 2);
                    } else {
                        intent.putExtra("extra_check_type", 0);
                    }
                    // Uses startActivityForResult when the current activity is alive, otherwise
                    // startActivity from mContext, which returns no result.
                    Activity activity = ActivityUtils.getCurrentActivity();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        LCDRGBCustomView.this.mContext.startActivity(intent);
                    } else {
                        activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
                    }
                }
            });
        }
        if (this.mPositiveView != null) {
            // Only the start button remains on this card.
            this.mPositiveView.setVisibility(View.GONE);
        }
        // With both base views hidden, the card's only action is the start button.
        if (this.mNegativeView != null) {
            this.mNegativeView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Configuration changes may alter the width, so the main button width is recomputed from the
     * current resources.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mStartCheckButton != null) {
            ScreenUtil.setMainButtonWidth(getResources(), this.mStartCheckButton);
        }
    }
}
