/*
 * Base screen for the field-diagnosis activities that fixes the order of setup in onCreate. An
 * overridable theme hook runs first, then the subclass layout is inflated, then the toolbar and
 * app bar are wired up. Last, the status bar is made transparent, with its icon contrast matched
 * to dark mode. Subclasses supply only the layout id and may override the theme hook. The toolbar
 * field is set by the time super.onCreate returns.
 */
package com.oplus.postmanservice.fielddiagnosis.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.postmanservice.fielddiagnosis.R;
import com.oplus.postmanservice.utils.CommonUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected COUIToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme hook runs before setContentView so that a theme set there already applies to
        // the views being inflated.
        applyTheme();
        setContentView(getLayoutId());
        // Must follow setContentView, because initToolbar looks up R.id.toolbar and R.id.abl in
        // the inflated layout. A layout lacking either id fails here with a NullPointerException.
        initToolbar();
        applyTransparentStatusBar(this);
    }

    protected abstract int getLayoutId();

    protected void applyTheme() {
        // 子类可复写以应用主题
    }

    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        // Content is laid out under the status bar (see applyTransparentStatusBar), so the app bar
        // gets top padding equal to the status bar height to keep the toolbar below it.
        AppBarLayout appBarLayout = findViewById((R.id.abl));
        // 顶部留出状态栏高度
        appBarLayout.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void applyTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Layout-fullscreen lets the content draw behind the now transparent status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorVIew = activity.getWindow().getDecorView();
        // The flags are read back after the fullscreen flag is set, so toggling the
        // light-status-bar bit below keeps the fullscreen bit.
        int systemUi = decorVIew.getSystemUiVisibility();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark mode clears the light-status-bar bit so the icons draw light; otherwise the bit is
        // set so the icons draw dark on the light background.
        if (COUIDarkModeUtil.isDarkMode(this)) {
            decorVIew.setSystemUiVisibility(systemUi & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorVIew.setSystemUiVisibility(systemUi | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
