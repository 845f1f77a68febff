/*
 * Stand-in for the plug-in runtime's EnterCallback: the loading view shown while a plug-in screen
 * starts.
 */
package com.tencent.shadow.dynamic.host;

import android.view.View;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();
}
