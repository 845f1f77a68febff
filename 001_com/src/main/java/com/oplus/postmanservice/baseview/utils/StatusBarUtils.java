package com.oplus.postmanservice.baseview.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The status bar of a screen.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * A light status bar has dark icons and text, for a light screen; otherwise they are light,
     * for a dark screen.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }
}
