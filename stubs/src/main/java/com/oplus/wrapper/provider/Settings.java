/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.provider.Settings: hands on to the
 * platform's per-user (hidden) android.provider.Settings calls.
 */
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

public class Settings {

    public static class System {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return android.provider.Settings.System.getIntForUser(resolver, name, def, userId);
        }

        public static boolean putIntForUser(ContentResolver resolver, String name, int value, int userId) {
            return android.provider.Settings.System.putIntForUser(resolver, name, value, userId);
        }
    }

    public static class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return android.provider.Settings.Secure.getIntForUser(resolver, name, def, userId);
        }
    }
}
