/*
 * Supplies the content of a touch-panel check screen inside a BaseCustomView and takes control of
 * the current activity's window while it is shown. initCustomView adds keep-screen-on and
 * lock-screen flags, saves the window brightness the first time and forces it to full, then
 * inflates a fold or regular layout whose title depends on black-screen test support.
 * onDetachedFromWindow puts the saved brightness back, clears the two lock-screen flags and resets
 * the saved value, so the next initCustomView captures a fresh one.
 */
package com.oplus.postmanservice.touchscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.android.api.OplusTouchHelper;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.touchscreen.R;
import android.app.Activity;

import java.util.Objects;

public class TouchCapacityCustomView extends BaseCustomView {
    private static final String TAG = "TouchScreenPanelView";

    /**
     * Queried once when the class loads, for panel id 0, and shared by every instance.
     */
    private static final boolean BLACK_SCREEN_TEST_SUPPORT =
            OplusTouchHelper.getInstance().isBlackScreenTestSupport(0);

    /**
     * Window screenBrightness runs from 0 to 1, so 1 means full brightness.
     */
    private static final int MAX_BRIGHT = 1;

    /**
     * NaN marks that nothing has been saved yet; any real value, including a negative no-override
     * value, counts as saved.
     */
    private float mOriginalBrightness = Float.NaN;

    public TouchCapacityCustomView(Context context) {
        super(context);
    }

    public TouchCapacityCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCapacityCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View initCustomView(View parent) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        // This lookup sits outside the try, so with no current activity requireNonNull throws out
        // of initCustomView before any view is built.
        Objects.requireNonNull(currentActivity).getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        try {
            Window window = Objects.requireNonNull(ActivityUtils
                    .getCurrentActivity()).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Save original brightness once before setting to max
            if (Float.isNaN(mOriginalBrightness)) {
                mOriginalBrightness = params.screenBrightness;
                Log.i(TAG, "initCustomView: store original brightness="
                        + mOriginalBrightness);
            }
            params.screenBrightness = MAX_BRIGHT;
            window.setAttributes(params);
        } catch (Exception e) {
            Log.e(TAG, "set screenBrightness error:" + e);
        }
        // Inflated with attachToRoot false, so the caller places the returned view itself.
        View customView = LayoutInflater.from(mContext).inflate(
                FoldScreenUtil.isFoldScreen(mContext) ?
                        R.layout.touch_screen_capacity_view_fold :
                        R.layout.touch_screen_capacity_view, this, false);

        TextView titleView = customView.findViewById(R.id.screen_check_title_top);
        if (titleView != null) {
            if (BLACK_SCREEN_TEST_SUPPORT) {
                titleView.setText(R.string.screenoff_top_title);
            } else {
                titleView.setText(R.string.screenon_top_title);
            }
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // The same value pads both left and right, so an open fold screen gets equal side
                // margins from the dimension resource and a closed one gets none.
                int top = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    top = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                titleView.setPadding(top, 0, top, 0);
            }
        }

        ImageView contentImage = customView.findViewById(R.id.screen_check_view_content);
        if (contentImage != null) {
            contentImage.setImageResource(R.drawable.ic_touchpanel);
            contentImage.setForceDarkAllowed(false);
            FoldScreenUtil.setFoldImgHeight(getContext(), contentImage);
        }
        // Both base-class buttons are hidden, leaving this check view with no positive or negative
        // action of its own.
        if (mPositiveView != null) {
            mPositiveView.setVisibility(GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(GONE);
        }
        return customView;
    }

    @Override
    public void onDetachedFromWindow() {
        // The lock-screen flags added in initCustomView are cleared and brightness is restored
        // here. Keep-screen-on stays: the check screen sets it for itself.
        super.onDetachedFromWindow();

        // Unlike initCustomView, the activity lookup is inside the try here, so a missing activity
        // is only logged, and the base detach has already run by then.
        try {
            Window window = Objects.requireNonNull(ActivityUtils
                    .getCurrentActivity()).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Restore original brightness (or system default if not set)
            float restored = Float.isNaN(mOriginalBrightness)
                    ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                    : mOriginalBrightness;
            params.screenBrightness = restored;
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            Log.i(TAG, "onDetachedFromWindow: restore brightness=" + restored
                    + ", window=" + window.hashCode());
            // Reset cache to avoid leaking stale value across attaches
            mOriginalBrightness = Float.NaN;
        } catch (Exception e) {
            Log.e(TAG, "onDetachedFromWindow: restore brightness error:" + e);
        }
    }
}
