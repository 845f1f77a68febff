/*
 * Stand-in for the plug-in runtime's PluginLoader: what the manager asks of the loaded plug-in.
 * The plug-in runs in the app's own process here, so ShadowPluginLoader implements it directly.
 */
package com.tencent.shadow.dynamic.loader;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import java.util.Map;

public interface PluginLoader {
    void loadPlugin(String partKey) throws RemoteException;

    Map<String, Boolean> getLoadedPlugin() throws RemoteException;

    void callApplicationOnCreate(String partKey) throws RemoteException;

    Intent convertActivityIntent(Intent pluginActivityIntent) throws RemoteException;

    ComponentName startPluginService(Intent pluginServiceIntent) throws RemoteException;

    boolean bindPluginService(Intent pluginServiceIntent, PluginServiceConnection connection, int flags)
            throws RemoteException;

    void unbindService(PluginServiceConnection connection) throws RemoteException;

    void startActivityInPluginProcess(Intent intent) throws RemoteException;
}
