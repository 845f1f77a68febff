package com.oplus.postmanservice.baseview.delegate;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.oplus.postmanservice.baseview.R;

/**
 * Sets up a screen's action bar as its IActivityConfig asks: once the content is set, the toolbar
 * of the layout (id toolbar) becomes the action bar, with the up arrow and the title as configured;
 * the up arrow goes back.
 */
public class ActivityDelegate {
    private final AppCompatActivity mActivity;
    private final IActivityConfig mConfig;
    private AppCompatDelegate mDelegate;

    public ActivityDelegate(AppCompatActivity activity) {
        mActivity = activity;
        mConfig = activity instanceof IActivityConfig ? (IActivityConfig) activity : null;
    }

    public void onCreate(AppCompatDelegate delegate) {
        mDelegate = delegate;
    }

    public void onContentChanged() {
        View view = mActivity.findViewById(R.id.toolbar);
        // A window that has its own action bar keeps it.
        if (!(view instanceof Toolbar) || mDelegate == null || mDelegate.getSupportActionBar() != null) {
            return;
        }
        mDelegate.setSupportActionBar((Toolbar) view);
        ActionBar actionBar = mDelegate.getSupportActionBar();
        if (actionBar != null && mConfig != null) {
            actionBar.setDisplayHomeAsUpEnabled(mConfig.isHomeAsUpEnabled());
            actionBar.setDisplayShowTitleEnabled(mConfig.isTitleNeedUpdate());
        }
    }

    /** Returns true when it handled the item (the up arrow). */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home && mConfig != null && mConfig.isHomeAsUpEnabled()) {
            mActivity.getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return false;
    }
}
