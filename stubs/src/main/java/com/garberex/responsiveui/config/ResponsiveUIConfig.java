/*
 * Stand-in for the vendor UI library's ResponsiveUIConfig: publishes the window size of the
 * context it was last asked with, so screens can adapt their padding when it changes.
 */
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ResponsiveUIConfig {
    private static ResponsiveUIConfig instance;
    private final MutableLiveData<UIScreenSize> screenSize = new MutableLiveData<>();

    /** The shared config, brought up to date with the context's window size. */
    public static synchronized ResponsiveUIConfig g(Context context) {
        if (instance == null) {
            instance = new ResponsiveUIConfig();
        }
        instance.update(context.getResources().getConfiguration());
        return instance;
    }

    private void update(Configuration configuration) {
        UIScreenSize size = new UIScreenSize(configuration.screenWidthDp, configuration.screenHeightDp);
        if (size.equals(screenSize.getValue())) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            screenSize.setValue(size);
        } else {
            screenSize.postValue(size);
        }
    }

    /** The window size. */
    public LiveData<UIScreenSize> l() {
        return screenSize;
    }
}
