/*
 * Shows the fingerprint-position icon as two overlay windows sharing one layout: a tinted vector
 * icon, and a white oval of the same size that stays hidden until the icon is pressed. showIcon
 * runs its steps in a fixed order, computing sizes from vendor properties scaled by the
 * SensorUtils display ratio. Touches on the primary icon toggle the oval on optical sensors and
 * are then forwarded to touchListener, and the attach events of both views go to attachListener.
 * removeIconViews tears both views down and clears the fields.
 */
package com.oplus.postmanservice.sensor.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.sensor.R;
import com.oplus.wrapper.os.SystemProperties;
import android.app.Activity;

import java.util.Locale;
import java.util.Objects;

/**
 * 输入区域保留旧版本，通过添加 ImageView 方式实现
 */
public class LegacyFingerprintIconManager {
    private static final String TAG = "LegacyFingerprintIconManager";

    public final Context context;
    public final WindowManager windowManager;
    public final View.OnAttachStateChangeListener attachListener;
    public View.OnTouchListener touchListener;

    /**
     * Both views are null before showIcon, after removeIconViews and after a failed add. Only
     * primaryIcon receives touches; secondaryIcon changes only through its visibility.
     */
    public ImageView primaryIcon;
    public ImageView secondaryIcon;

    public LegacyFingerprintIconManager(Context context,
                                        View.OnAttachStateChangeListener attachListener) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.attachListener = attachListener;
    }

    public void showIcon() {
        Log.v(TAG, "showIcon() IN");

        // createIconViews must come first because every later step dereferences the views. The
        // dimensions are needed to size the oval. The views are added last so the touch and attach
        // listeners are already in place when they attach.
        createIconViews();
        IconDimensions dimens = computeIconDimensions();

        setupPrimaryIcon();
        setupSecondaryIcon(dimens.width, dimens.height);

        bindTouchListener();
        registerAttachListeners();

        addIconViews(dimens);
    }

    /**
     * If removing the primary view throws, the secondary one is not removed, yet both fields are
     * still cleared in finally.
     */
    public void removeIconViews() {
        try {
            if (windowManager != null) {
                if (primaryIcon != null) {
                    windowManager.removeView(primaryIcon);
                }
                if (secondaryIcon != null) {
                    windowManager.removeView(secondaryIcon);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            primaryIcon = null;
            secondaryIcon = null;
        }
    }

    public final void createIconViews() {
        primaryIcon = new ImageView(context);
        primaryIcon.setBackgroundColor(Color.TRANSPARENT);

        secondaryIcon = new ImageView(context);
        secondaryIcon.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Immutable holder for the scaled center position, width, height and radius, passed from
     * computeIconDimensions to the oval sizing and the layout.
     */
    public static class IconDimensions {
        public final int centerPosition;
        public final int width;
        public final int height;
        public final int radius;

        public IconDimensions(int centerPosition, int width, int height, int radius) {
            this.centerPosition = centerPosition;
            this.width = width;
            this.height = height;
            this.radius = radius;
        }
    }

    /**
     * Defaults are size 174 and location 278. With ratio 2.0 these give width and height 87, a
     * radius of 174/2=87 scaled to 43, and a center of 139.
     */
    public final IconDimensions computeIconDimensions() {
        int iconId = com.oplus.wrapper.os.SystemProperties.getInt("persist.vendor.fingerprint.optical.iconnumber", 0);
        int iconSize = com.oplus.wrapper.os.SystemProperties.getInt("persist.vendor.fingerprint.optical.iconsize", 174);
        int iconPosition = com.oplus.wrapper.os.SystemProperties.getInt("persist.vendor.fingerprint.optical.iconlocation", 278);
        float ratio = SensorUtils.getDisplayTransferRatio(context);
        int centerPosition = scaleToRatio(iconPosition, ratio);
        int width = scaleToRatio(iconSize, ratio);
        int height = scaleToRatio(iconSize, ratio);
        int radius = scaleToRatio(iconSize / 2, ratio);
        Log.i(TAG, String.format(Locale.US,
                "iconId=%d, iconSize=%d, iconPosition=%d, ratio=%.2f, centerPos=%d, width=%d, height=%d, radius=%d",
                iconId, iconSize, iconPosition, ratio, centerPosition, width, height, radius));
        return new IconDimensions(centerPosition, width, height, radius);
    }

    public final void setupPrimaryIcon() {
        Drawable primaryIconDrawable = AppCompatResources.getDrawable(context, R.drawable.fingerprint_position);
        // A drawable of any other type leaves primaryIcon without an image, though the scale type
        // below is still set.
        if (primaryIconDrawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) primaryIconDrawable;
            try {
                Activity currentActivity = ActivityUtils.getCurrentActivity();
                int iconColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) Objects.requireNonNull(currentActivity), com.support.appcompat.R.attr.couiColorPrimary);
                vectorDrawable.setTint(iconColor);
                primaryIcon.setImageDrawable(vectorDrawable);
            } catch (Exception e) {
                Log.e(TAG, "Failed to setup fingerprint icon", e);
                primaryIcon.setImageDrawable(vectorDrawable);
            }
        }
        primaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The oval matches the icon size and starts GONE; onIconTouch shows it while an optical sensor
     * is pressed.
     */
    public final void setupSecondaryIcon(int width, int height) {
        GradientDrawable secondaryIconDrawable = new GradientDrawable();
        secondaryIconDrawable.setShape(GradientDrawable.OVAL);
        secondaryIconDrawable.setColor(Color.WHITE);
        secondaryIconDrawable.setSize(width, height);
        secondaryIcon.setImageDrawable(secondaryIconDrawable);
        secondaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        secondaryIcon.setVisibility(View.GONE);
    }

    public final void bindTouchListener() {
        primaryIcon.setOnTouchListener((view, event) -> onIconTouch(view, event));
    }

    public final void registerAttachListeners() {
        // One instance serves both views, so attachListener hears two attach and two detach events
        // per show-and-remove cycle and must tell them apart by the view argument.
        View.OnAttachStateChangeListener sharedListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "onViewAttachedToWindow");
                if (attachListener != null) {
                    attachListener.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.i(TAG, "onViewDetachedFromWindow");
                if (attachListener != null) {
                    attachListener.onViewDetachedFromWindow(v);
                }
            }
        };
        primaryIcon.addOnAttachStateChangeListener(sharedListener);
        secondaryIcon.addOnAttachStateChangeListener(sharedListener);
    }

    public final void addIconViews(IconDimensions dimens) {
        try {
            // Without a WindowManager nothing is added, but the fields keep their views.
            if (windowManager != null) {
                // The same params object is used for both views, so the oval covers exactly the
                // icon's window area.
                ViewGroup.LayoutParams lp = createLayoutParams(dimens.centerPosition, dimens.radius, dimens.width, dimens.height);
                windowManager.addView(primaryIcon, lp);
                try {
                    windowManager.addView(secondaryIcon, lp);
                } catch (Exception e) {
                    // Undoes the primary add and rethrows so the outer catch clears both fields; a
                    // failed add leaves neither view on screen.
                    windowManager.removeView(primaryIcon);
                    throw e;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            primaryIcon = null;
            secondaryIcon = null;
        }
    }

    public final ViewGroup.LayoutParams createLayoutParams(int centerPosition, int radius, int width, int height) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Key input stays elsewhere and touches outside the icon reach windows behind it. The
        // window is laid out against the whole screen, shows over the lock screen and turns the
        // screen on.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.format = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // y counts up from the bottom edge, placing the icon's lower edge one radius below the
        // center. With the values above this is 139-43=96.
        params.y = centerPosition - radius;
        params.width = width;
        params.height = height;

        params.type = 2021;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        return params;
    }

    /**
     * The oval is toggled only when SensorUtils reports an optical sensor: it is shown on
     * ACTION_DOWN and hidden on ACTION_UP or ACTION_CANCEL, and other actions leave it as is. The
     * event is then forwarded to touchListener, and false is returned when none is set.
     */
    public final boolean onIconTouch(View v, MotionEvent ev) {
        if (SensorUtils.isOpticalSensor()) {
            Log.i(TAG, " optical fingerprint icon touch");
            if (secondaryIcon != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        secondaryIcon.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        secondaryIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, ev);
        }
        return false;
    }

    /**
     * Divides by the ratio and truncates toward zero, so 174 at ratio 2.0 gives 87.
     */
    public final int scaleToRatio(int length, float ratio) {
        return (int) (length / ratio);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
