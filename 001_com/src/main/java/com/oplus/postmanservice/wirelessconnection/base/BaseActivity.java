/*
 * Sets up every screen in a fixed order: an optional pre-hook, the subclass layout, the toolbar,
 * then a transparent status bar that content draws under. Subclasses supply getLayoutId, and that
 * layout must contain the toolbar and abl views. On newer platforms a back callback lets a
 * subclass intercept back presses through shouldCheckBeforeBack and customBackPressedCallBack.
 * Otherwise the press goes on to normal handling.
 */
package com.oplus.postmanservice.wirelessconnection.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.pc.R;

public abstract class BaseActivity extends AppCompatActivity {

    public COUIToolbar toolbar;

    public abstract int getLayoutId();

    /**
     * Runs before setContentView, so no views exist yet when a subclass overrides this.
     */
    public void onPreCreate() {

    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        AppBarLayout appbar = findViewById(R.id.abl);
        // Top padding equal to the status bar height keeps the toolbar below the transparent
        // status bar that setStatusBarStyle lets content draw under.
        appbar.setPadding(0, CommonUtils.getStatusBarHeight(BaseActivity.this), 0, 0);
    }

    public final void onNavigationClick(View v) {
        finish();
    }

    public final void setStatusBarStyle(Activity context) {
        final Window window = context.getWindow();
        final View decorView = window.getDecorView();
        // This replaces all system UI flags with LAYOUT_FULLSCREEN; the light-status-bar bit is
        // then read back and set or cleared below.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        final View root = context.getWindow().getDecorView();
        final int resource = root.getSystemUiVisibility();
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark mode clears the light-status-bar flag so status icons show light; otherwise the
        // flag is set for dark icons.
        if (COUIDarkModeUtil.isDarkMode(BaseActivity.this)) {
            decorView.setSystemUiVisibility(resource & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(resource | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        setContentView(getLayoutId());
        initToolbar();
        setStatusBarStyle(BaseActivity.this);
        // The back callback is registered only above VANILLA_ICE_CREAM (35).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (shouldCheckBeforeBack()) {
                        customBackPressedCallBack();
                    } else {
                        // Disabling this callback first makes the re-dispatch in backPressed skip
                        // it and reach the next handler, so the same press is not caught again; it
                        // is re-enabled afterwards.
                        setEnabled(false);
                        backPressed();
                    }
                    setEnabled(true);
                }
            });
        }
    }

    public void customBackPressedCallBack() {
    }

    public void backPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public boolean shouldCheckBeforeBack() {
        return false;
    }
}
