/*
 * Stand-in for the plug-in runtime's ShadowPluginLoader. The plug-in's classes are the app's own
 * here, so loading a part only records it; the application named by the plug-in's manifest is
 * created in this process; plug-in services are created and bound in this process; plug-in
 * activities are ordinary activities of the app, started under the name that the component
 * manager maps them to when the app declares that name, else under their own.
 */
package com.tencent.shadow.core.loader;

import android.app.ActivityThread;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.shadow.core.loader.managers.ComponentManager;
import com.tencent.shadow.core.runtime.PluginManifest;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;
import com.tencent.shadow.core.runtime.ShadowService;
import com.tencent.shadow.dynamic.loader.PluginLoader;
import com.tencent.shadow.dynamic.loader.PluginServiceConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ShadowPluginLoader implements PluginLoader {
    private static final String MANIFEST_CLASS = "com.tencent.shadow.core.manifest_parser.PluginManifest";

    protected final Context mHostAppContext;
    private final Map<String, Boolean> loadedParts = new ConcurrentHashMap<>();
    private Context startedFor;
    private final Map<String, ShadowService> services = new HashMap<>();
    private final Map<PluginServiceConnection, ShadowService> connections = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShadowPluginLoader(Context hostAppContext) {
        this.mHostAppContext = hostAppContext;
    }

    public abstract ComponentManager getComponentManager();

    public abstract String getDelegateProviderKey();

    @Override
    public void loadPlugin(String partKey) {
        loadedParts.putIfAbsent(partKey, false);
    }

    @Override
    public Map<String, Boolean> getLoadedPlugin() {
        // A part counts as started for the application that runs now only (under Robolectric each
        // test runs a new one).
        if (startedFor != ActivityThread.currentApplication()) {
            loadedParts.replaceAll((part, started) -> false);
        }
        return new HashMap<>(loadedParts);
    }

    @Override
    public void callApplicationOnCreate(String partKey) {
        try {
            PluginManifest manifest = (PluginManifest) Class.forName(MANIFEST_CLASS).getConstructor().newInstance();
            ShadowApplication application = (ShadowApplication) Class.forName(manifest.getApplicationClassName())
                    .getConstructor().newInstance();
            startedFor = ActivityThread.currentApplication();
            application.attachHostContext(startedFor);
            PluginPartInfoManager.addPluginInfo(getClass().getClassLoader(),
                    new PluginPartInfoManager.PluginPartInfo(application, getClass().getClassLoader()));
            runOnMainThread(application::onCreate);
            loadedParts.put(partKey, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the application of " + partKey, e);
        }
    }

    @Override
    public Intent convertActivityIntent(Intent pluginActivityIntent) {
        ComponentName pluginActivity = pluginActivityIntent.getComponent();
        if (pluginActivity == null) {
            return pluginActivityIntent;
        }
        Intent intent = new Intent(pluginActivityIntent);
        intent.setComponent(getComponentManager().onBindContainerActivity(pluginActivity));
        if (mHostAppContext.getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(pluginActivity);
        }
        return intent;
    }

    @Override
    public void startActivityInPluginProcess(Intent intent) {
        ActivityThread.currentApplication().startActivity(intent);
    }

    @Override
    public ComponentName startPluginService(Intent pluginServiceIntent) {
        ShadowService service = obtainService(pluginServiceIntent);
        // Each start passes 0 as the start id here, while Android, whose service lifecycle
        // Shadow's loader follows, hands every start a new, rising start id.
        runOnMainThread(() -> service.onStartCommand(pluginServiceIntent, 0, 0));
        return pluginServiceIntent.getComponent();
    }

    @Override
    public boolean bindPluginService(Intent pluginServiceIntent, PluginServiceConnection connection, int flags) {
        ShadowService service = obtainService(pluginServiceIntent);
        synchronized (connections) {
            connections.put(connection, service);
        }
        // Here onBind runs again on every bind, while Android, and Shadow's loader after it, calls
        // onBind once for a service and gives later clients the same binder.
        mainHandler.post(() -> connection.onServiceConnected(pluginServiceIntent.getComponent(),
                service.onBind(pluginServiceIntent)));
        return true;
    }

    @Override
    public void unbindService(PluginServiceConnection connection) {
        ShadowService service;
        synchronized (connections) {
            service = connections.remove(connection);
            // Here the service is destroyed once its last connection goes, even if it was also
            // started, and onUnbind is never called; Android, and Shadow's loader after it, calls
            // onUnbind and keeps a started service until it is stopped.
            if (service == null || connections.containsValue(service)) {
                return;
            }
        }
        synchronized (services) {
            services.values().remove(service);
        }
        runOnMainThread(service::onDestroy);
    }

    private ShadowService obtainService(Intent intent) {
        String className = intent.getComponent().getClassName();
        synchronized (services) {
            ShadowService service = services.get(className);
            if (service == null) {
                try {
                    service = (ShadowService) Class.forName(className).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create plugin service " + className, e);
                }
                service.attachHostContext(ActivityThread.currentApplication());
                runOnMainThread(service::onCreate);
                services.put(className, service);
            }
            return service;
        }
    }

    /**
     * Runs the component callback on the main thread, as the platform does, and waits for it.
     */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(runnable, null);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
