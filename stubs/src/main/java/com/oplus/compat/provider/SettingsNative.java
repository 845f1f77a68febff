/*
 * Stand-in for the vendor compat library's SettingsNative: hands on to android.provider.Settings
 * through the application's content resolver.
 */
package com.oplus.compat.provider;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsNative {

    private static ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    public static class Secure {
        public static int getIntForUser(String name, int defValue, int userId) {
            return Settings.Secure.getIntForUser(resolver(), name, defValue, userId);
        }

        public static boolean putInt(String name, int value) {
            return Settings.Secure.putInt(resolver(), name, value);
        }
    }

    public static class System {
        public static boolean putInt(String name, int value) {
            return Settings.System.putInt(resolver(), name, value);
        }
    }
}
