/*
 * Builds the multi-touch check card in the same shape as the LCD card: a fold or standard layout
 * gets its title, illustration and start button, and the base view's positive and negative buttons
 * are hidden. Pressing start opens MultiTouchCheckActivity. A live activity from
 * CurrentActivityTracker is preferred so the result returns under request code 1000.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.coloros.healthcheck.categories.screen.MultiTouchCheckActivity;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;

public class MultiTouchCustomView extends BaseCustomView {

    private Button startButton;
    private ImageView contentImage;
    private TextView titleTextView;

    @Override
    protected View initCustomView(View customView) {
        // isFoldScreen selects between the manu_custom_screen layouts. The inflated tree is not
        // attached here; it is what this method returns.
        View view = LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext)
                ? ScreenResourceIds.Layout.manu_custom_screen_view_fold
                : ScreenResourceIds.Layout.manu_custom_screen_view,
                this, false);

        titleTextView = view.findViewById(ScreenResourceIds.Id.screen_check_title_top);
        if (titleTextView != null) {
            titleTextView.setText(ScreenResourceIds.StringRes.screen_multi_touch_top_title);

            // Fold screens get equal left and right padding: zero when folded,
            // result_info_small_text_margin_end when open. setPadding also sets top and bottom to
            // zero.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int marginEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    marginEnd = (int) mContext.getResources().getDimension(
                            ScreenResourceIds.Dimen.result_info_small_text_margin_end);
                }
                titleTextView.setPadding(marginEnd, 0, marginEnd, 0);
            }
        }
        contentImage = view.findViewById(ScreenResourceIds.Id.screen_check_view_content);

        if (contentImage != null) {
            contentImage.setImageResource(ScreenResourceIds.Drawable.screen_multi_touch);
            // Force dark is disabled so the illustration keeps its colors, then the fold helper
            // sets its height.
            contentImage.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), contentImage);
        }

        startButton = view.findViewById(ScreenResourceIds.Id.screen_check_start);
        if (startButton != null) {
            adjustTextSize(mContext, startButton, 4);
            FoldScreenUtil.setFoldButtonWidth(getContext(), startButton);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MultiTouchCheckActivity.class);
                    // start MultiTouchCheckActivity
                    PostmanApplication.CurrentActivityTracker currentActivityTracker =
                            PostmanApplication.CurrentActivityTracker.getInstance2();
                    Activity act = currentActivityTracker.getCurrentActivity();
                    // Without a live tracked activity the launch goes through mContext. Android
                    // requires FLAG_ACTIVITY_NEW_TASK when that context is not an Activity. No
                    // result comes back on this path.
                    if (act == null || act.isFinishing() || act.isDestroyed()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        // The tracked activity receives the outcome in its onActivityResult with
                        // request code 1000.
                        act.startActivityForResult(intent, 1000);
                    }
                }
            });
        }

        // Hiding both base buttons leaves the start button as the card's only control.
        if (mPositiveView != null) {
            mPositiveView.setVisibility(GONE);
        }

        if (mNegativeView != null) {
            mNegativeView.setVisibility(GONE);
        }
        return view;
    }

    public MultiTouchCustomView(Context context) {
        super(context);
    }

    /**
     * Computes a size from the current pixel size, fontScale and maxFontScale through
     * getSuitableFontSize and applies it in pixels. The int cast truncates, so a computed 42.7 px
     * becomes 42 px.
     */
    private void adjustTextSize(Context context, TextView textView, int maxFontScale) {
        if (null != textView) {
            float fontScale = context.getResources().getConfiguration().fontScale;
            // 获取字体原始大小
            float sourceTextSize = textView.getTextSize();
            // 计算最终大小
            int resultTextSize = (int) COUIChangeTextUtil.getSuitableFontSize(sourceTextSize, fontScale, maxFontScale);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize);
        }
    }
}
