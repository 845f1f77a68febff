package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.os.Bundle;

/**
 * Stand-in for the vendor framework's flexible (floating sheet) window manager. The platform has
 * no such window mode, so the activity opens as a normal one: the result is the options' bundle
 * with the flexible-window extras added, as startActivity takes it.
 */
public final class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    private FlexibleWindowManager() {
    }

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options.toBundle();
        bundle.putAll(extras);
        return bundle;
    }
}
