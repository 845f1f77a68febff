package com.oplus.postmanservice.baseview.utils;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.oplus.postmanservice.baseview.R;

/**
 * The app bar of a screen (its layout's AppBarLayout, id abl, holding the toolbar, id toolbar) and
 * what the content must leave free around the bars.
 */
public final class AppBarUtil {

    public interface OnOffsetListener {
        void onOffset(int height);
    }

    private AppBarUtil() {
    }

    /**
     * Makes the toolbar (the layout's toolbar when null is given) the screen's action bar, with the
     * up arrow. A window that has its own action bar keeps it.
     */
    public static void initAppBar(AppCompatActivity activity, Toolbar toolbar) {
        if (toolbar == null) {
            View view = activity.findViewById(R.id.toolbar);
            toolbar = view instanceof Toolbar ? (Toolbar) view : null;
        }
        if (toolbar == null || activity.getSupportActionBar() != null) {
            return;
        }
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Tells the listener how far the app bar reaches down (the content's top offset), on each change. */
    public static void observeAppBarHeight(Activity activity, OnOffsetListener listener) {
        View bar = activity.findViewById(R.id.abl);
        if (bar == null) {
            bar = activity.findViewById(R.id.toolbar);
        }
        if (bar == null) {
            listener.onOffset(0);
            return;
        }
        bar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom != oldBottom) {
                listener.onOffset(bottom);
            }
        });
        if (bar.getHeight() > 0) {
            listener.onOffset(bar.getBottom());
        }
    }

    /**
     * Tells the listener the padding that buttons at the bottom need above the navigation bar, now
     * and whenever the window's insets change.
     */
    public static void addBottomInsetListener(Activity activity, OnOffsetListener listener) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            listener.onOffset(ScreenUtil.getActivityButtonPadding(activity));
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }
}
