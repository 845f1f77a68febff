/*
 * Builds the settings screen: it sets window and status bar styling for dark or light mode,
 * inflates the layout and title, initializes the app bar, attaches the settings fragment once, and
 * applies window insets to the container, while the toolbar's home button acts as back.
 */
package com.oplus.postmanservice.self;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.baseview.activity.BaseAppCompatActivity;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil;
import com.oplus.postmanservice.self.ui.main.SettingsFragment;

/**
 * Settings page hosting {@link SettingsFragment}.
 */
public class SettingsActivity extends BaseAppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the display time out normally while this page is open.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        COUIThemeOverlay.i().b(this);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);

        // Applied again after the layout and title are set; light styling is requested only when
        // dark mode is off.
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        AppBarUtil.initAppBar(this, null);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SettingsFragment.newInstance())
                    .commitNow();
        }

        final View v = findViewById(R.id.container);
        WindowInsetsUtil.applyWindowInsets(v);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Consumes the up arrow by treating it as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
