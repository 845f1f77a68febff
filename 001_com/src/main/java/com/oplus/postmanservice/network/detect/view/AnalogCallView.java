/*
 * Card for the call check item. It inflates a fold-screen or standard layout, then fills in the
 * title, the prompt image and a start button. It also hides the base class's positive and negative
 * views. Tapping start opens AnalogCallActivity: through startActivityForResult from the current
 * activity when that activity is usable, otherwise as a new task from the view's context. The
 * button width is recomputed whenever the configuration changes.
 */
package com.oplus.postmanservice.network.detect.view;

import android.app.Activity;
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
import com.oplus.postmanservice.network.R;

public class AnalogCallView extends BaseCustomView {
    private static final String TAG = "ItemAnalogCallView";
    /**
     * Request code passed to startActivityForResult when the check activity is launched from a
     * live activity.
     */
    private static final int REQUEST_CODE_ACTIVITY_CHECK = 1000;
    /**
     * Level passed, together with the current font scale, when resizing the start button text.
     */
    private static final int FONT_SCALE_LEVEL_4 = 4;

    private COUIButton mStartCheckButton;

    /**
     * Reads the current font scale and resets the text size in pixels, computed from the existing
     * size, the scale and the level. A null view is ignored. The int cast drops any fractional
     * pixel.
     */
    private void resizeSuitableFontSize(Context ctx, TextView btn, int level) {
        if (btn == null) {
            return;
        }

        Configuration config = ctx.getResources().getConfiguration();
        float fontScale = config.fontScale;
        // Pixels, matching the value getTextSize returns.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (int) COUIChangeTextUtil.f(btn.getTextSize(), fontScale,
                level));
    }

    private void startCheckView() {
        Log.d(TAG, "start check");
        final Intent intent = new Intent(mContext, AnalogCallActivity.class);
        // The current activity may be null, finishing or destroyed, and only a usable one can
        // start an activity for result.
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; no
            // result is delivered on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_CHECK);
        }
    }

    @Override
    public View initCustomView(final View baseView) {
        // With attachToRoot set to false, this view supplies only layout parameters and the
        // inflated view is returned unattached.
        View contentView = LayoutInflater.from(mContext).inflate(
            FoldScreenUtil.isFoldScreen(mContext)
                ? R.layout.view_analogcall_fold : R.layout.view_analogcall,
            this, false);

        TextView title = contentView.findViewById(R.id.tv_title_top);
        if (title != null) {
            title.setText(R.string.analogcall_test_title);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // On fold screens, the horizontal title padding is zero when folded and the margin
                // dimension when unfolded. Other devices keep the layout's own padding.
                int paddingResult = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    paddingResult = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                title.setPadding(paddingResult, 0, paddingResult, 0);
            }
        }
        ImageView prompt = contentView.findViewById(R.id.iv_prompt);
        if (prompt != null) {
            prompt.setImageResource(R.drawable.ic_analogcall);
        }
        mStartCheckButton = contentView.findViewById(R.id.key_start);
        if (mStartCheckButton != null) {
            // Tints the start button with the theme's primary color.
            mStartCheckButton.setDrawableColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) getContext(),
                    com.support.appcompat.R.attr.couiColorPrimary));
            resizeSuitableFontSize(mContext, mStartCheckButton, FONT_SCALE_LEVEL_4);
            // Width is set here for the first layout and again in onConfigurationChanged.
            ScreenUtil.setMainButtonWidth(mContext.getResources(), mStartCheckButton);
            mStartCheckButton.setOnClickListener((v) -> startCheckView());
        }
        // This card uses only its own start button, so the shared positive and negative views are
        // hidden.
        if (mPositiveView != null) {
            mPositiveView.setVisibility(View.GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(View.GONE);
        }
        return contentView;
    }

    public AnalogCallView(final Context context) {
        super(context);
    }

    public AnalogCallView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalogCallView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until initCustomView has run, or when the layout has no key_start view.
        if (mStartCheckButton != null) {
            ScreenUtil.setMainButtonWidth(getResources(), mStartCheckButton);
        }
    }
}
