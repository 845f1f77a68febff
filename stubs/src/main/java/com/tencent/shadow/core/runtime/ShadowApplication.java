/*
 * Stand-in for the plug-in runtime's ShadowApplication: the plug-in's application object, created
 * in the app's own process by the stand-in loader.
 */
package com.tencent.shadow.core.runtime;

import android.app.Application;
import android.content.Context;

public class ShadowApplication extends Application {

    /**
     * The loader stand-in creates the plug-in's application and gives it the app's context.
     */
    public final void attachHostContext(Context base) {
        attachBaseContext(base);
    }

    /**
     * Plug-in activities are the app's own activities here, so their lifecycle is the app's:
     * callbacks register with the app's application.
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        Application host = hostApplication();
        if (host != null) {
            host.registerActivityLifecycleCallbacks(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        Application host = hostApplication();
        if (host != null) {
            host.unregisterActivityLifecycleCallbacks(callback);
        } else {
            super.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    private Application hostApplication() {
        Context host = getBaseContext() == null ? null : getBaseContext().getApplicationContext();
        return host instanceof Application && host != this ? (Application) host : null;
    }
}
