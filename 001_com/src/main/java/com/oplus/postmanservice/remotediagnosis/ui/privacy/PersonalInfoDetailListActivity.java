/*
 * Shows the personal information detail list and the current app version. On creation it picks one
 * of two layouts. When flexible activities are supported and the device is a tablet or an opened
 * fold screen, it uses the follow layout and binds that layout's own toolbar with an up arrow.
 * Otherwise it uses the plain layout. Either way the title is blanked and the status and app bars
 * are set up.
 */
package com.oplus.postmanservice.remotediagnosis.ui.privacy;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.remotediagnosis.R;
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteActivity;

public class PersonalInfoDetailListActivity extends BaseRemoteActivity {

    private void initView() {
        boolean enable = !COUIDarkModeUtil.isDarkMode(this);
        StatusBarUtils.setLightStatusBar(this, enable);
        AppBarUtil.initAppBar(this, null);
        TextView appVersion = findViewById(R.id.tv_list_app_version);
        // The version text is the localized label followed directly by the version string, with no
        // separator added.
        appVersion.setText(getResources().getString(R.string.act_app_version) + JudgeUtils.getCurAppVersion(this));
    }

    private void setToolbar() {
        // Returns early when findViewById found no pid_toolbar in the chosen layout.
        if (mToolbar == null) {
            return;
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        boolean isDarkMode = COUIDarkModeUtil.isDarkMode(this);
        Drawable navDrawable = mToolbar.getNavigationIcon();
        if (navDrawable != null) {
            // The icon is passed to COUITintUtil.b with white in dark mode and black otherwise,
            // and its result replaces the icon.
            Drawable drawable = COUITintUtil.b(navDrawable, isDarkMode ? Color.WHITE : Color.BLACK);
            mToolbar.setNavigationIcon(drawable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFoldLargeLay = FoldScreenUtil.isFoldScreen(this) && FoldScreenUtil.isFoldOpen(this);
        if (JudgeUtils.isSupportFlexibleActivity() && (JudgeUtils.isTablet() || isFoldLargeLay)) {
            setContentView(R.layout.follow_activity_personal_info_detail_list_layout);
            mToolbar = (COUIToolbar) findViewById(R.id.pid_toolbar);
            setToolbar();
        } else {
            setContentView(R.layout.activity_personal_info_detail_list_layout);
        }
        setTitle("");
        initView();
    }
}
