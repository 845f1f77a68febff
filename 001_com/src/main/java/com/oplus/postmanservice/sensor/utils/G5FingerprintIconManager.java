/*
 * Shows one fingerprint-position icon as a system overlay window and forwards its touches and
 * attach events to listeners supplied by the caller. showIcon reads the icon size and location
 * from vendor properties, scales them by the SensorUtils display ratio, tints the vector icon and
 * adds the view through the WindowManager. createLayoutParams chooses the window geometry, taking
 * it from the sensor location property when optical is set. removeIcon detaches the view and
 * clears iconView, after which showIcon can run again.
 */
package com.oplus.postmanservice.sensor.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class G5FingerprintIconManager {
    private static final String TAG = "G5FingerprintIconManager";

    public final Context context;
    public final WindowManager windowManager;
    public final boolean optical;
    public final View.OnAttachStateChangeListener attachListener;
    /**
     * Read at every touch, so it may be set before or after showIcon; when null, touches are
     * reported as not consumed.
     */
    public View.OnTouchListener touchListener;
    /**
     * Null before showIcon, after removeIcon, and when adding the view to the window fails.
     */
    public ImageView iconView;

    public G5FingerprintIconManager(Context context, boolean optical,
                                    View.OnAttachStateChangeListener attachListener) {
        this.context = context;
        this.optical = optical;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.attachListener = attachListener;
    }

    public void showIcon() {
        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        int iconId = SystemProperties.getInt("persist.vendor.fingerprint.optical.iconnumber", 0);
        int iconSize = SystemProperties.getInt("persist.vendor.fingerprint.optical.iconsize", 237);
        int iconLocation = SystemProperties.getInt("persist.vendor.fingerprint.optical.iconlocation", 506);

        Log.i(TAG, String.format(Locale.US, "fromProp : iconId=%d, iconSize=%d, iconLocation=%d",
                iconId, iconSize, iconLocation));
        float ratio = SensorUtils.getDisplayTransferRatio(context);
        Log.i(TAG, "ratio = " + ratio);

        // Each property value is divided by the ratio and truncated. With ratio 1.5 and the
        // defaults, location 506 becomes 337, size 237 becomes 158, and the radius 237/2=118
        // becomes 78.
        int iconCenterPosition = scaleToRatio(iconLocation, ratio);
        int iconWidth = scaleToRatio(iconSize, ratio);
        int iconHeight = scaleToRatio(iconSize, ratio);
        int radius = scaleToRatio(iconSize/2, ratio);

        Log.i(TAG, String.format(Locale.US, "iconCenterPosition=%d, iconWidth=%d, iconHeight=%d, radius=%d",
                iconCenterPosition, iconWidth, iconHeight, radius));

        // Must follow the ImageView creation because it sets the image on iconView. It sits
        // outside the try below, so having no current activity makes showIcon throw.
        updateIconDrawable();
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setOnTouchListener((view, event) -> onIconTouch(view, event));
        iconView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
        });
        // Errors raised inside createLayoutParams, such as a malformed sensor location property,
        // also land in this catch and leave iconView null.
        try {
            if (windowManager != null) {
                windowManager.addView(iconView, createLayoutParams(radius, iconWidth, iconHeight, ratio, iconCenterPosition, iconSize));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            iconView = null;
        }
    }

    /**
     * iconView is cleared in finally, so it is null afterwards even when removeView throws, for
     * example because the view was never added.
     */
    public void removeIcon() {
        try {
            if (windowManager != null) {
                windowManager.removeView(iconView);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            iconView = null;
        }
    }

    public final ViewGroup.LayoutParams createLayoutParams(int radius, int width, int height, float ratio, int centerPosition, int iconSize) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window takes no key focus and lets touches outside its bounds pass to windows behind
        // it. It is laid out against the whole screen, appears over the lock screen and turns the
        // screen on.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.format = WindowManager.LayoutParams.WRAP_CONTENT;

        params.type = 2021;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

        if (optical) {
            // The property holds "::"-separated numbers, and only fields 0, 1 and 6 are read, so
            // it needs at least seven fields or parsing throws. With the default, x=360, y=1540
            // and field 6 is 720, so the center x1 is 360+(720-360)/2=540.
            String locations = SystemProperties.get("persist.vendor.fingerprint.optical.sensorlocation",
                    "360::1540::480::1540::600::1540::720::1540");
            String[] split = locations.split("::");

            int x = Integer.parseInt(split[0]);
            int y = Integer.parseInt(split[1]);
            int x1 = x + (Integer.parseInt(split[6]) - x) / 2;
            int y1 = y;

            int w = 608;
            int h = 304;
            // A fixed 608x304 box is centered on that point: left 540-304=236 and top
            // 1540-152=1388. At ratio 1.5 these become x=157, y=925, width 405 and height 202.
            int l = x1 - (w / 2);
            int t = y1 - (h / 2);
            updateIconDrawable();
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = scaleToRatio(l, ratio);
            params.y = scaleToRatio(t, ratio);
            params.width = scaleToRatio(w, ratio);
            params.height = scaleToRatio(h, ratio);
        } else {
            updateIconDrawable();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // With BOTTOM gravity, y is the distance from the bottom edge, so the icon's lower
            // edge sits one radius below the configured center. With the scaled defaults above
            // this is 337-78=259.
            params.y = centerPosition - radius;
            params.width = width;
            params.height = height;
        }

        return params;
    }

    /**
     * Divides by the ratio and truncates toward zero, so 237 at ratio 1.5 gives 158.
     */
    public final int scaleToRatio(int length, float ratio) {
        return (int) (length / ratio);
    }

    public final boolean onIconTouch(View v, MotionEvent ev) {
        Log.i(TAG, "icon touch");
        if (touchListener != null) {
            return touchListener.onTouch(v, ev);
        }
        return false;
    }

    /**
     * Sets an image only when the resource loads as a VectorDrawable. It needs a non-null iconView
     * and a current activity, because Objects.requireNonNull throws NullPointerException when
     * ActivityUtils returns none.
     */
    public final void updateIconDrawable() {
        Drawable iconDrawable = AppCompatResources.getDrawable(context, R.drawable.fingerprint_position);
        if (iconDrawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) iconDrawable;
            Activity currentActivity = ActivityUtils.getCurrentActivity();
            int iconColor = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) Objects.requireNonNull(currentActivity), com.support.appcompat.R.attr.couiColorPrimary);
            vectorDrawable.setTint(iconColor);

            iconView.setImageDrawable(vectorDrawable);
        }
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
