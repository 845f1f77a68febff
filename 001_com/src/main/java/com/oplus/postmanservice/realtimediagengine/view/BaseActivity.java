/*
 * Base class for activities that sets up orientation, status bar style, title and layout in
 * onCreate, then attaches a ContentDelegate that later gets content-change and menu events. The
 * requested orientation follows a global folding-mode setting, which an observer watches from
 * onCreate until onDestroy. onDestroy also runs the optional Releasable. getResources pins the
 * font scale at 1.0, so text size ignores the system font setting.
 */
package com.oplus.postmanservice.realtimediagengine.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarStyler;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.view.layout.ActivityCallbacks;
import com.oplus.postmanservice.realtimediagengine.view.layout.ContentDelegate;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCallbacks {
    private static final String TAG = "BaseActivity";

    protected StateHolder stateHolder = new StateHolder();
    private ContentDelegate contentDelegate = null;
    private Releasable destroyListener;

    /**
     * Each change to the folding-mode setting runs updateScreenOrientation again, so the requested
     * orientation follows folding while the activity lives.
     */
    private final ContentObserver foldModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange, selfChange=" + selfChange);
            updateScreenOrientation();
        }
    };

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is inflated. A failure to register the
        // observer is only logged, so the screen still opens.
        updateScreenOrientation();
        Uri uri = Settings.Global.getUriFor("oplus_system_folding_mode");
        try {
            getContentResolver().registerContentObserver(uri, false, foldModeObserver);
        } catch (Exception e) {
            Log.e(TAG, "onCreate, errMsg=" + e.getMessage(), e);
        }

        int layoutId = getLayoutId();

        // Only the self-diagnosis detect type replaces the title; other types keep their existing
        // title.
        if (DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS) {
            setTitle(R.string.healthcheck_title_name);
        }

        // Dark content on the status bar is used only when dark mode is off, and the styling is
        // applied before setContentView.
        boolean useLightStatusBar = !COUIDarkModeUtil.isDarkMode(this);
        StatusBarStyler.apply(this, useLightStatusBar);
        com.garberex.appcompat.theme.a_2.a().a(this);

        setContentView(layoutId);

        // The delegate is created after setContentView, so the onContentChanged call that
        // setContentView triggers finds it null and skips it; later content changes reach it.
        contentDelegate = new ContentDelegate(this);
        contentDelegate.attachDelegate(getDelegate());
    }

    private void updateScreenOrientation() {
        Log.d(TAG, "setScreenOrientationByConfig");
        // A missing setting reads as 0. For example, mode 1 or any tablet lets the user's rotation
        // apply, while mode 0 on a phone is held in portrait.
        int foldMode = Settings.Global.getInt(getContentResolver(), "oplus_system_folding_mode", 0);
        if (foldMode == 1 || JudgeUtils.isTablet()) {
            setUserOrientation();
        } else {
            setPortraitOrientation();
        }
    }

    protected void setPortraitOrientation() {
        Log.d(TAG, "onUiFold, setRequestedOrientation=PORTRAIT");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setUserOrientation() {
        Log.d(TAG, "onUiUnfold, setRequestedOrientation=USER");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is released only when one has been set. A failure to unregister the
        // observer is only logged.
        if (destroyListener != null) {
            destroyListener.release();
        }

        try {
            getContentResolver().unregisterContentObserver(foldModeObserver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy, errMsg=" + e.getMessage(), e);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        if (contentDelegate != null) {
            contentDelegate.onContentChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate sees every selected item first, but the value returned comes only from the
        // superclass.
        if (contentDelegate != null) {
            contentDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixed answers to the ActivityCallbacks queries: fold and split layouts are both supported,
     * and the layout type is always 1.
     */
    @Override
    public boolean supportsFoldLayout() {
        return true;
    }

    @Override
    public boolean supportsSplitLayout() {
        return true;
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    /**
     * The legacy decor flags hide only the navigation bar, with sticky immersive behaviour and a
     * stable layout. The insets controller, when the decor view gives one, also hides the status
     * bar.
     */
    public void hideSystemBars() {
        View decorView = this.getWindow().getDecorView();

        int decorFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(decorFlag);

        // 隐藏状态栏和导航栏
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    public Resources getResources() {
        // For example, a system fontScale of 1.3 is set to 1.0 in place and pushed back with
        // updateConfiguration. Later calls then find 1.0 and skip the update.
        Resources resources = super.getResources();
        // 固定fontScale为1.0，不随系统字体大小变化
        Configuration configuration = resources.getConfiguration();
        final float defaultFontSize = 1.0f;
        if (configuration.fontScale != defaultFontSize) {
            configuration.fontScale = defaultFontSize;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics(), null);
        }
        return resources;
    }

    public static class StateHolder {
        boolean flag;

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    public interface Releasable {
        void release();
    }
}
