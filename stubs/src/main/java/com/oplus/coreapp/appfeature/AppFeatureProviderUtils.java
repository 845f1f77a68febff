/*
 * Stand-in for the vendor's app feature provider (per-device values such as region service
 * addresses): the stand-in device keeps each value in the global settings under its key.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.provider.Settings;

public class AppFeatureProviderUtils {
    public static String getString(ContentResolver resolver, String key, String defaultValue) {
        String value = Settings.Global.getString(resolver, key);
        return value != null ? value : defaultValue;
    }
}
