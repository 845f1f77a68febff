/*
 * Hooks that DetectRepairManager forwards while entering the plugin: loading view shown, loading
 * view closed, entry complete.
 */
package com.oplus.postmanservice.detectrepair.host;

import android.view.View;

public interface PluginEnterCallback {
    public void onCloseLoadingView();

    public void onEnterComplete();

    public void onShowLoadingView(View view);

}
