/*
 * Stand-in for the plug-in runtime's PluginPartInfoManager: one plug-in part runs in the app's own
 * class loader here, so every class loader maps to the same part; its application is the one the
 * stand-in loader created, else the app's own.
 */
package com.tencent.shadow.core.runtime;

import android.app.ActivityThread;
import android.content.Context;

public class PluginPartInfoManager {
    private static volatile PluginPartInfo sPartInfo;

    public static void addPluginInfo(ClassLoader classLoader, PluginPartInfo info) {
        sPartInfo = info;
    }

    public static PluginPartInfo getPluginInfo(ClassLoader classLoader) {
        PluginPartInfo info = sPartInfo;
        if (info == null) {
            throw new RuntimeException("no plugin part for " + classLoader);
        }
        return info;
    }

    static Context hostContext() {
        PluginPartInfo info = sPartInfo;
        if (info != null && info.application != null) {
            return info.application;
        }
        return ActivityThread.currentApplication();
    }

    public static class PluginPartInfo {
        public final ShadowApplication application;
        public final ClassLoader classLoader;

        public PluginPartInfo(ShadowApplication application, ClassLoader classLoader) {
            this.application = application;
            this.classLoader = classLoader;
        }
    }
}
