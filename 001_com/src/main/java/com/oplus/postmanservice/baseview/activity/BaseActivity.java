/*
 * Shared base activity that sets the requested orientation, follows the system folding-mode
 * setting, keeps the screen on, matches the status bar and toolbar icon to dark or light mode, and
 * routes back gestures. onCreate applies the orientation, registers a ContentObserver on the
 * global folding-mode setting, styles the status bar, creates an ActivityDelegate, and on SDK
 * levels above VANILLA_ICE_CREAM registers a back callback. onDestroy removes the observer, the
 * keep-screen-on flag and the callback. When the setting changes, the observer reapplies the
 * orientation first and then calls the onFoldingScreenChange hook. Back presses go through
 * handleBackPress, which asks shouldCheckBeforeBack whether to run customBackPressedCallBack or
 * the normal dispatcher.
 */
package com.oplus.postmanservice.baseview.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.postmanservice.baseview.R;
import com.oplus.postmanservice.baseview.delegate.ActivityDelegate;
import com.oplus.postmanservice.baseview.delegate.IActivityConfig;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

public class BaseActivity extends AppCompatActivity implements IActivityConfig {
    private static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Created with no Handler, so onChange is not posted to the main looper.
     */
    private final ContentObserver mFoldingScreenObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(BaseActivity.this.TAG, "onChange, selfChange=" + selfChange);
            // Orientation is recomputed before the subclass hook runs, so the hook sees the
            // updated requested orientation.
            BaseActivity.refreshScreenOrientation(BaseActivity.this);
            BaseActivity.this.onFoldingScreenChange();
        }
    };
    protected OnBackInvokedCallback mBackInvokedCallBack;
    private ActivityDelegate mActivityDelegate = null;
    protected COUIToolbar mToolbar;

    /**
     * Keeps the span on the text but turns off underline drawing, for example on clickable text.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Goes through the OnBackPressedDispatcher, so any registered OnBackPressedCallback gets the
     * event before the default finish.
     */
    public void backPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Runs instead of going back when shouldCheckBeforeBack returns true; this empty default
     * leaves the activity open.
     */
    public void customBackPressedCallBack() {
    }

    @Override
    public int getStatusType() {
        return 1;
    }

    public void hideNavigationBar() {
        // Sets the legacy system UI flags and also hides system bars through the insets
        // controller, which covers both APIs.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    public boolean isShowMenuDescription() {
        return true;
    }

    @Override
    public boolean isTitleNeedUpdate() {
        return true;
    }

    /**
     * Static entry point the folding observer uses to reach the instance method.
     */
    public static void refreshScreenOrientation(BaseActivity baseActivity) {
        baseActivity.setScreenOrientationByConfig();
    }

    // Either lets the subclass confirm leaving first or goes back directly.
    public final void handleBackPress() {
        if (shouldCheckBeforeBack()) {
            customBackPressedCallBack();
        } else {
            backPressed();
        }
    }

    /**
     * notifyForDescendants is false, so only the exact folding-mode URI triggers onChange; a
     * registration failure is logged and not rethrown.
     */
    public final void registerFoldingScreenObserver() {
        Uri uriFor = Settings.Global.getUriFor("oplus_system_folding_mode");
        try {
            getContentResolver().registerContentObserver(uriFor, false, this.mFoldingScreenObserver);
        } catch (Exception e) {
            Log.e(this.TAG, "onCreate, errMsg=" + e.getMessage(), e);
        }
    }

    public void setScreenOrientationByConfig() {
        Log.d(this.TAG, "setScreenOrientationByConfig");
        // Portrait is forced only when the device neither supports fold changes nor is a tablet;
        // otherwise the orientation follows the activity beneath.
        if (!FoldScreenUtil.isSupportChanged(this) && !JudgeUtils.isTablet()) {
            onUiFold();
        } else {
            onUiUnfold();
        }
    }

    public boolean shouldCheckBeforeBack() {
        return false;
    }

    public final void unregisterFoldingScreenObserver() {
        try {
            getContentResolver().unregisterContentObserver(this.mFoldingScreenObserver);
        } catch (Exception e) {
            Log.e(this.TAG, "onDestroy, errMsg=" + e.getMessage(), e);
        }
    }

    public void updateNavigationIconTint() {
        boolean isDarkMode;
        Drawable tintedIcon;
        COUIToolbar toolbar = this.mToolbar;
        // Nothing is tinted when no toolbar was found in onCreate or it has no navigation icon.
        if (toolbar == null) {
            return;
        }
        isDarkMode = COUIDarkModeUtil.isDarkMode(this);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon == null) {
            return;
        }
        // White in dark mode, black in light mode.
        tintedIcon = COUITintUtil.b(navigationIcon, isDarkMode ? Color.WHITE : Color.BLACK);
        this.mToolbar.setNavigationIcon(tintedIcon);
    }

    public void updateStatusBarStyle() {
        boolean isDarkMode;
        isDarkMode = COUIDarkModeUtil.isDarkMode(this);
        // A light status bar, meaning dark icons, is requested only outside dark mode.
        StatusBarUtils.setLightStatusBar(this, !isDarkMode);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        // A configuration change such as a dark-mode switch re-styles the status bar and toolbar
        // icon without recreating them.
        super.onConfigurationChanged(configuration);
        updateStatusBarStyle();
        updateNavigationIconTint();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The delegate is null until onCreate creates it, so content changes before that are
        // ignored.
        if (this.mActivityDelegate != null) {
            this.mActivityDelegate.onContentChanged();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setScreenOrientationByConfig();
        registerFoldingScreenObserver();
        updateStatusBarStyle();
        ActivityDelegate activityDelegate = new ActivityDelegate(this);
        this.mActivityDelegate = activityDelegate;
        // Passes the AppCompat delegate on so the helper can act on the activity's app bar setup.
        activityDelegate.onCreate(getDelegate());
        this.mToolbar = findViewById(R.id.toolbar);
        getWindow().setNavigationBarColor(getColor(com.support.appcompat.R.color.coui_color_background_with_card));
        // Keeps the display awake while the activity is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mBackInvokedCallBack = new OnBackInvokedCallback() {
            @Override
            public final void onBackInvoked() {
                BaseActivity.this.handleBackPress();
            }
        };
        // PRIORITY_OVERLAY puts this callback ahead of default-priority callbacks, so back
        // gestures reach handleBackPress.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, this.mBackInvokedCallBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFoldingScreenObserver();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removes the callback created in onCreate.
        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.mBackInvokedCallBack);
    }

    public void onFoldingScreenChange() {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The delegate sees every item first, but the return value always comes from super.
        if (this.mActivityDelegate != null) {
            this.mActivityDelegate.onOptionsItemSelected(menuItem);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(this.TAG, "onResume: ");
        // During field diagnosis the activity may show over the lock screen; otherwise the flag is
        // left unchanged.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
            setShowWhenLocked(true);
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onUiFold() {
        Log.d(this.TAG, "onUiFold, setRequestedOrientation=PORTRAIT");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onUiUnfold() {
        Log.d(this.TAG, "onUiUnfold, setRequestedOrientation=BEHIND");
        // BEHIND takes the orientation of the activity directly beneath in the task.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }
}
