/*
 * Builds the detail view for the gray-scale screen test: a title, a reference image and a start
 * button, using the fold layout on fold screens. The button launches LCDCheckActivity with check
 * type 1, so the verdict is given in that activity, not here. The base view's positive and
 * negative views are hidden, leaving the button as the only action.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;

/**
 * @Description 灰阶检测自定义界面
 */
public class LCDGrayScaleCustomView extends BaseCustomView {

    private TextView titleView;
    private ImageView contentImage;
    private Button startButton;

    public LCDGrayScaleCustomView(Context context) {
        super(context);
    }

    @Override
    protected View initCustomView(View itemView) {
        View rootView =
                LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext)
                        ? R.layout.screen_custom_view_fold
                        : R.layout.screen_custom_view,
                        this, false);

        Log.d("LCDGrayScaleCustomView", "initCustomView");

        titleView = rootView.findViewById(R.id.screen_check_title_top);
        if (titleView != null) {
            titleView.setText(R.string.screen_lcd_gray_scale_top_title);
            // On fold screens the title gets side padding only while unfolded; when folded it is
            // reset to 0, which overrides any padding from the layout.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int padding = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    padding = (int) mContext.getResources()
                            .getDimension(R.dimen.result_info_small_text_margin_end);
                }
                titleView.setPadding(padding, 0, padding, 0);
            }
        }

        contentImage = rootView.findViewById(R.id.screen_check_view_content);
        if (contentImage != null) {
            contentImage.setImageResource(R.drawable.screen_lcd_gray_scale);
            // Force dark is disabled so the gray reference image keeps its real tones in dark
            // mode.
            contentImage.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), contentImage);
        }

        // 开始检测按钮
        startButton = rootView.findViewById(R.id.screen_check_start);
        if (startButton != null) {
            // Scales the button text with the system font scale, passing 4 as the cap to
            // COUIChangeTextUtil.
            applyScaledTextSize(mContext, startButton, 4);
            FoldScreenUtil.setFoldButtonWidth(getContext(), startButton);
            startButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("LCDGrayScaleCustomView", "onClick");
                            final Intent intent = new Intent(mContext, LCDCheckActivity.class);
                            // Type 1 selects the gray-scale sequence and result dialog in
                            // LCDCheckActivity.
                            intent.putExtra("extra_check_type", 1);
                            Activity activity =
                                    PostmanApplication.CurrentActivityTracker.getInstance()
                                            .getCurrentActivity();
                            // A live tracked activity launches with request code 1000, so the exit
                            // code 1001 set by LCDCheckActivity returns to it. Otherwise the
                            // view's own context starts the activity with no result expected.
                            if (activity != null
                                    && !activity.isFinishing()
                                    && !activity.isDestroyed()) {
                                Log.d("LCDGrayScaleCustomView", "activity 1");
                                activity.startActivityForResult(
                                        intent,
                                        1000);
                            } else {
                                Log.d("LCDGrayScaleCustomView", "activity 2");
                                mContext.startActivity(intent);
                            }
                        }
                    });
        }
        if (mPositiveView != null) {
            mPositiveView.setVisibility(View.GONE);
        }

        if (mNegativeView != null) {
            mNegativeView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Reads the current pixel size and the system font scale, and lets COUIChangeTextUtil pick a
     * size for the given cap. The size is truncated to whole pixels and set back in pixel units,
     * so no second scaling applies. A null view is ignored.
     */
    private void applyScaledTextSize(Context context, TextView textView, int maxScale) {
        if (textView == null) {
            return;
        }

        float fontScale = context.getResources().getConfiguration().fontScale;
        int textSize = (int) COUIChangeTextUtil.getSuitableFontSize(
                textView.getTextSize(), fontScale, maxScale);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
