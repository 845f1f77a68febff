/*
 * Stand-in for the vendor compat library's EnvironmentNative: hands on to the platform's
 * Environment.UserEnvironment.
 */
package com.oplus.compat.os;

import android.os.Environment;

import java.io.File;

public class EnvironmentNative {

    public static class UserEnvironment {
        private final Environment.UserEnvironment mEnvironment;

        public UserEnvironment(int userId) {
            mEnvironment = new Environment.UserEnvironment(userId);
        }

        public File getExternalStorageDirectory() {
            return mEnvironment.getExternalStorageDirectory();
        }
    }
}
