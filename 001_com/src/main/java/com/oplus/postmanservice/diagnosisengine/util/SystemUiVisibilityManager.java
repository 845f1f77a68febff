/*
 * Hides the status and navigation bars for a full-screen session and later puts four secure system
 * settings back, through one shared instance. The hide path first hides the bars on the window;
 * then, given a resolver, it saves the current immersive-confirmation, side and bottom gesture-bar
 * and edge-panel values into fields and overwrites them. resetSystemUiElement writes back each
 * saved value and clears it, so a hide must come before the reset it pairs with. Public methods
 * are synchronized on the instance, so saving, overwriting and restoring don't interleave.
 */
package com.oplus.postmanservice.diagnosisengine.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.oplus.postmanservice.common.utils.Log;

/**
 * Hide/Restore Status Bar and Navigation Bar
 */
public class SystemUiVisibilityManager {

    private static final String TAG = "SystemUiVisibilityManager";

    private static final String IMMERSIVE_MODE_CONFIRMATIONS = "immersive_mode_confirmations";
    private static final String CONFIRMED = "confirmed";
    private static final String GESTURE_SIDE_HIDE_BAR_PREVENTION_ENABLE =
            "gesture_side_hide_bar_prevention_enable";
    private static final String HIDE_GESTURE_BAR_ENABLE = "hide_gesture_bar_enable";

    /**
     * Original immersive-confirmation string captured by the first hide; null means nothing is
     * saved, which is also the case when the setting has no value.
     */
    private String mImmersiveModeConfirmation;

    private static SystemUiVisibilityManager sSystemUiVisibilityManager;

    /**
     * Saved originals of the side and bottom gesture-bar settings; INVALID_SETTING_VALUE means not
     * saved yet or that the setting didn't exist, so reset skips it.
     */
    private int mHideSideGestureBar = INVALID_SETTING_VALUE;
    private int mHideBottomGestureBar = INVALID_SETTING_VALUE;

    private int mHideEdgePanel = INVALID_SETTING_VALUE;
    private static final String SETTING_KEY_EP_TOGGLE = "edge_panel_toggle";
    /**
     * Sentinel for no saved value; a setting whose real value is -1 looks unsaved, so it is
     * neither kept nor restored.
     */
    private static final int INVALID_SETTING_VALUE = -1;
    private static final int HIDE_GESTURE_BAR = 1;
    private static final int SHOW_GESTURE_BAR = 0;
    private static final int SETTING_KEY_EP_TOGGLE_ON = 1;
    private static final int SETTING_KEY_EP_TOGGLE_OFF = 0;

    /**
     * Get the only instance of the SystemUiVisibilityManager.
     *
     * @return SystemUiVisibilityManager
     */
    public static synchronized SystemUiVisibilityManager getInstance() {
        if (sSystemUiVisibilityManager == null) {
            sSystemUiVisibilityManager = new SystemUiVisibilityManager();
        }
        return sSystemUiVisibilityManager;
    }

    /**
     * Hide the Status Bar and the Navigation Bar.
     *
     * @param windowInsetsController {@link WindowInsetsController}
     * @param decorView             {@link View#getRootView()}
     * @param resolver              {@link ContentResolver}
     */
    public synchronized void hideSystemUiElement(WindowInsetsController windowInsetsController,
            View decorView, ContentResolver resolver) {
        hideSystemUiElement(windowInsetsController, decorView, resolver, false);
    }

    /**
     * Hide the system bar elements.
     *
     * @param windowInsetsController {@link WindowInsetsController}
     * @param decorView             {@link View#getRootView()}
     * @param hideNavigationBar     selects which inset types are hidden
     */
    public synchronized void hideStatusBarElement(WindowInsetsController windowInsetsController,
            View decorView, boolean hideNavigationBar) {
        Log.i(TAG, "hideStatusBarElement");
        if (windowInsetsController != null) {
            if (hideNavigationBar) {
                windowInsetsController.hide(WindowInsets.Type.systemBars());
            } else {
                windowInsetsController.hide(-1);
            }
            // Swiping from an edge shows the bars only transiently; they hide again without the
            // app repeating this call.
            windowInsetsController.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            Log.i(TAG, "windowInsetsController == null");
        }
        // Legacy visibility flags are also set on the decor view; a null controller or view is
        // only logged, and the other step still runs.
        if (decorView != null) {
            decorView.setSystemUiVisibility(50529280);
        } else {
            Log.i(TAG, "decorView == null");
        }
    }

    /**
     * Hide status bar and navigation bar.
     *
     * @param windowInsetsController {@link WindowInsetsController}
     * @param decorView             {@link View#getRootView()}
     * @param resolver              {@link ContentResolver}
     * @param hideNavigationBar     passed on to {@link #hideStatusBarElement}
     */
    public synchronized void hideSystemUiElement(WindowInsetsController windowInsetsController,
            View decorView, ContentResolver resolver, boolean hideNavigationBar) {
        Log.i(TAG, "hideSystemUiElement");
        // Bars are hidden even when resolver is null; only the settings work below depends on it.
        hideStatusBarElement(windowInsetsController, decorView, hideNavigationBar);
        // 设置immersive_mode_confirmations 的屏蔽状态
        if (resolver != null) {
            // Read only while nothing is saved, so repeated hide calls keep the first original
            // instead of the confirmed value this method writes.
            if (mImmersiveModeConfirmation == null) {
                mImmersiveModeConfirmation = Settings.Secure.getString(resolver,
                        IMMERSIVE_MODE_CONFIRMATIONS);
                Log.i(TAG, "mImmersiveModeConfirmation " + mImmersiveModeConfirmation);
            }

            // 设置gesture_side_hide_bar_prevention_enable 的屏蔽状态
            if (mHideSideGestureBar == INVALID_SETTING_VALUE) {
                // When the setting doesn't exist the field stays at -1; the lookup is retried on
                // the next hide and reset leaves that setting alone.
                try {
                    mHideSideGestureBar = Settings.Secure.getInt(resolver,
                            GESTURE_SIDE_HIDE_BAR_PREVENTION_ENABLE);
                } catch (Settings.SettingNotFoundException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "mHideSideGestureBar " + mHideSideGestureBar);
            }

            // 设置hide_gesture_bar_enable 的屏蔽状态
            if (mHideBottomGestureBar == INVALID_SETTING_VALUE) {
                try {
                    mHideBottomGestureBar = Settings.Secure.getInt(resolver,
                            HIDE_GESTURE_BAR_ENABLE);
                } catch (Settings.SettingNotFoundException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "mHideBottomGestureBar " + mHideBottomGestureBar);
            }

            // 设置 SETTING_KEY_EP_TOGGLE 的屏蔽状态
            if (mHideEdgePanel == INVALID_SETTING_VALUE) {
                try {
                    mHideEdgePanel = Settings.Secure.getInt(resolver, SETTING_KEY_EP_TOGGLE);
                } catch (Settings.SettingNotFoundException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "mHideEdgePanel " + mHideEdgePanel);
            }

            // Writes come only after all four reads, otherwise the forced values would be saved as
            // originals. For example a side-gesture value of 0 is saved, 1 is written, and reset
            // later writes 0 back.
            Settings.Secure.putString(resolver, IMMERSIVE_MODE_CONFIRMATIONS, CONFIRMED);
            Settings.Secure.putInt(resolver, GESTURE_SIDE_HIDE_BAR_PREVENTION_ENABLE, HIDE_GESTURE_BAR);
            Settings.Secure.putInt(resolver, HIDE_GESTURE_BAR_ENABLE, HIDE_GESTURE_BAR);

            // The edge-panel toggle is forced off (0) while hidden, unlike the two gesture
            // settings, which are set to 1.
            Settings.Secure.putInt(resolver, SETTING_KEY_EP_TOGGLE, SETTING_KEY_EP_TOGGLE_OFF);
        }
    }

    /**
     * Recover the Status bar and the Navigation bar to the original state.
     *
     * @param resolver {@link ContentResolver}
     */
    public synchronized void resetSystemUiElement(ContentResolver resolver) {
        Log.i(TAG, "resetSystemUiElement");
        // With a null resolver nothing is restored and the saved values stay in place for a later
        // reset.
        if (resolver != null) {
            if (mImmersiveModeConfirmation != null) {
                Settings.Secure.putString(resolver, IMMERSIVE_MODE_CONFIRMATIONS,
                        mImmersiveModeConfirmation);
                // Each field is cleared after writing back, so the next hide takes a fresh
                // snapshot and a second reset writes nothing.
                mImmersiveModeConfirmation = null;
            }

            if (mHideSideGestureBar != INVALID_SETTING_VALUE) {
                Settings.Secure.putInt(resolver, GESTURE_SIDE_HIDE_BAR_PREVENTION_ENABLE,
                        mHideSideGestureBar);
                mHideSideGestureBar = INVALID_SETTING_VALUE;
            }

            if (mHideBottomGestureBar != INVALID_SETTING_VALUE) {
                Settings.Secure.putInt(resolver, HIDE_GESTURE_BAR_ENABLE, mHideBottomGestureBar);
                mHideBottomGestureBar = INVALID_SETTING_VALUE;
            }

            if (mHideEdgePanel != INVALID_SETTING_VALUE) {
                Settings.Secure.putInt(resolver, SETTING_KEY_EP_TOGGLE, mHideEdgePanel);
                mHideEdgePanel = INVALID_SETTING_VALUE;
            }
        }
    }
}
