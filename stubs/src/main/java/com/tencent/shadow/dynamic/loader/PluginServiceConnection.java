/*
 * Stand-in for the plug-in runtime's PluginServiceConnection: the caller's side of a bound plug-in
 * service.
 */
package com.tencent.shadow.dynamic.loader;

import android.content.ComponentName;
import android.os.IBinder;

public interface PluginServiceConnection {
    void onServiceConnected(ComponentName name, IBinder service);

    void onServiceDisconnected(ComponentName name);
}
