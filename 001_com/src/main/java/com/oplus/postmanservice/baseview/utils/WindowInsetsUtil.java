package com.oplus.postmanservice.baseview.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a view clear of the navigation bar: its bottom padding grows by the bar's height.
 */
public final class WindowInsetsUtil {
    /** The bottom padding each view had before the bar was added to it. */
    private static final Map<View, Integer> BASE_PADDING = new WeakHashMap<>();

    private WindowInsetsUtil() {
    }

    /** Applies the current insets to the view, and again whenever they change. */
    public static void applyWindowInsets(View view) {
        if (view == null) {
            return;
        }
        if (!BASE_PADDING.containsKey(view)) {
            BASE_PADDING.put(view, view.getPaddingBottom());
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Integer base = BASE_PADDING.get(v);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    (base == null ? 0 : base) + bar.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
