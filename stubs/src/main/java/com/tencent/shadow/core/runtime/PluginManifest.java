/*
 * Stand-in for the plug-in runtime's PluginManifest: the plug-in's manifest as data. The plug-in
 * ships its implementation (com.tencent.shadow.core.manifest_parser.PluginManifest), which the
 * stand-in loader reads to create the plug-in's application.
 */
package com.tencent.shadow.core.runtime;

/**
 * Getters give the application's package, class name and theme, and one array per component kind,
 * whose entries carry a class name plus an activity's theme, config, input and orientation values
 * or a provider's authorities and grant flag.
 */
public interface PluginManifest {
    String getApplicationPackageName();

    String getApplicationClassName();

    int getApplicationTheme();

    ActivityInfo[] getActivities();

    ServiceInfo[] getServices();

    ReceiverInfo[] getReceivers();

    ProviderInfo[] getProviders();

    class ComponentInfo {
        public final String className;

        public ComponentInfo(String className) {
            this.className = className;
        }
    }

    class ActivityInfo extends ComponentInfo {
        public final int theme;
        public final int configChanges;
        public final int softInputMode;
        public final int screenOrientation;

        public ActivityInfo(String className, int theme, int configChanges, int softInputMode,
                int screenOrientation) {
            super(className);
            this.theme = theme;
            this.configChanges = configChanges;
            this.softInputMode = softInputMode;
            this.screenOrientation = screenOrientation;
        }
    }

    class ServiceInfo extends ComponentInfo {
        public ServiceInfo(String className) {
            super(className);
        }
    }

    class ReceiverInfo extends ComponentInfo {
        public ReceiverInfo(String className) {
            super(className);
        }
    }

    class ProviderInfo extends ComponentInfo {
        public final String authorities;
        public final boolean grantUriPermissions;

        public ProviderInfo(String className, String authorities, boolean grantUriPermissions) {
            super(className);
            this.authorities = authorities;
            this.grantUriPermissions = grantUriPermissions;
        }
    }
}
