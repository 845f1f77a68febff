/*
 * Stand-in for the plug-in runtime's PluginProcessService: the service that hosts the plug-in's
 * runtime and loader. The plug-in runs in the app's own process and class loader here: the
 * manager creates this service in-process, the runtime is already on the class path, and the loader
 * is the one that the plug-in's CoreLoaderFactoryImpl builds.
 */
package com.tencent.shadow.dynamic.host;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.shadow.dynamic.loader.PluginLoader;
import com.tencent.shadow.dynamic.loader.impl.CoreLoaderFactory;

public class PluginProcessService extends Service {
    private static final String CORE_LOADER_FACTORY = "com.tencent.shadow.dynamic.loader.impl.CoreLoaderFactoryImpl";

    private PluginLoader pluginLoader;

    public final void attachHostContext(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public void loadRuntime(String uuid) throws FailedException {
        try {
            Class.forName("com.tencent.shadow.core.runtime.ShadowActivity");
        } catch (ClassNotFoundException e) {
            throw new FailedException(e);
        }
    }

    public void loadPluginLoader(String uuid) throws FailedException {
        if (pluginLoader != null) {
            return;
        }
        try {
            CoreLoaderFactory factory = (CoreLoaderFactory) Class.forName(CORE_LOADER_FACTORY)
                    .getConstructor().newInstance();
            pluginLoader = factory.build(getApplicationContext());
        } catch (ReflectiveOperationException e) {
            throw new FailedException(e);
        }
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }
}
