/*
 * Hosts the privacy settings page. It inflates a view-binding layout, sets up the status and app
 * bars, and places PrivacyPreferenceFragment into fragment_container.
 */
package com.oplus.postmanservice.remotediagnosis.ui.privacy;

import android.os.Bundle;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.remotediagnosis.R;
import com.oplus.postmanservice.remotediagnosis.databinding.ActivityPrivacyLayoutBinding;
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteActivity;

public class PrivacyActivity extends BaseRemoteActivity {
    private ActivityPrivacyLayoutBinding mCurViewBinding;

    private void initView() {
        // Light status bar icons are requested only when dark mode is off.
        boolean enable = !COUIDarkModeUtil.isDarkMode(this);
        StatusBarUtils.setLightStatusBar(this, enable);
        AppBarUtil.initAppBar(this, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COUIThemeOverlay.i().b(this);
        mCurViewBinding = ActivityPrivacyLayoutBinding.inflate(getLayoutInflater());
        setContentView(mCurViewBinding.getRoot());
        initView();

        // Only a fresh launch adds the fragment. After recreation the fragment manager restores
        // the existing one, and replacing it again would throw away that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container, PrivacyPreferenceFragment.class, null)
                    .commit();
        }
    }

}
