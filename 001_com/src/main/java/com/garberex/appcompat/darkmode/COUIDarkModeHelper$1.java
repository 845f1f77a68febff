package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * Rereads DarkMode_DialogBgMaxL on every settings change. context and helper must be set before
 * this observer is registered.
 */
class COUIDarkModeHelper$1 extends ContentObserver {
    public Context context;
    public COUIDarkModeHelper helper;

    protected COUIDarkModeHelper$1() {
        super(null);
    }

    @Override
    public void onChange(boolean z) {
        super.onChange(z);
        // The value is stored before dispatch so observers read the new value. A missing setting
        // stores -1.
        COUIDarkModeHelper.setDialogBgMaxL(this.helper, Settings.Global.getFloat(this.context.getContentResolver(), "DarkMode_DialogBgMaxL", -1.0f));
        COUIDarkModeHelper.dispatchDialogBgChanged(this.helper);
    }
}
