package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * Rereads DarkMode_ForegroundMinL on every settings change. context and helper must be set before
 * this observer is registered.
 */
class COUIDarkModeHelper$3 extends ContentObserver {
    public Context context;
    public COUIDarkModeHelper helper;

    protected COUIDarkModeHelper$3() {
        super(null);
    }

    @Override
    public void onChange(boolean z) {
        super.onChange(z);
        // The value is stored before dispatch so observers read the new value. A missing setting
        // stores -1.
        COUIDarkModeHelper.setForegroundMinL(this.helper, Settings.Global.getFloat(this.context.getContentResolver(), "DarkMode_ForegroundMinL", -1.0f));
        COUIDarkModeHelper.dispatchForegroundChanged(this.helper);
    }
}
