/*
 * Entry point for update checks: it chooses between the app-center flow and the plugin flow. The
 * plugin flow runs through the shared PluginUpdater, which is fetched once at construction and
 * also released through this class.
 */
package com.oplus.postmanservice.updater;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager;

public class UpdateManager {

    public static class SingletonHolder {
        public static final UpdateManager instance = new UpdateManager(null);

        public static UpdateManager getInstance() {
            return instance;
        }
    }

    public static UpdateManager getInstance() {
        return UpdateManager.SingletonHolder.getInstance();
    }

    public final PluginUpdater pluginUpdater;

    public UpdateManager(UpdateManagerTag tag) {
        this();
    }

    public UpdateManager() {
        this.pluginUpdater = PluginUpdater.getInstance();
    }

    public void release() {
        pluginUpdater.release();
    }

    /**
     * Booleans are tested in order: app-center wins when both flags are true, and then listener
     * and isChina are unused. When both flags are false it throws RuntimeException.
     */
    public void checkUpdate(UpdateListener listener, boolean isAppCenterOpen,
                             boolean isPluginNeedUpdate, boolean isChina) {
        if (isAppCenterOpen) {
            //启动 sau 检测和升级
            AppCenterUpdateManager.getInstance().checkUpdate();
        } else if (isPluginNeedUpdate) {
            //启动 plugin 检测和升级
            startUpdate(listener, isChina);
        } else {
            throw new RuntimeException("The sau upgrade and plugin upgrade must have one");
        }
    }

    /**
     * When an update is already running, the listener is not added and no new update starts; only
     * a log line is written.
     */
    public final void startUpdate(UpdateListener listener, boolean isChina) {
        if (pluginUpdater.isUpdating()) {
            Log.i("Plugin", "is updating");
        } else {
            pluginUpdater.addUpdateListener(listener);
            pluginUpdater.update(isChina);
        }
    }
}
