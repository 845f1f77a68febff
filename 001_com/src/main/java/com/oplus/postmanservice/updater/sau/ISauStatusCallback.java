/*
 * Callbacks for a cancelled update, with a finish-everything flag, and for installation.
 */
package com.oplus.postmanservice.updater.sau;

public interface ISauStatusCallback {
    /**
     * 取消更新时回调
     */
    void onCancelUpdate(boolean isFinishAll);

    /**
     * SAU 升级成功时回调
     */
    void onInstallApk();
}
