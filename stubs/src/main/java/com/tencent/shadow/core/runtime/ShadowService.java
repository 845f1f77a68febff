/*
 * Stand-in for the plug-in runtime's ShadowService: a plug-in service is an ordinary service of
 * the app here.
 */
package com.tencent.shadow.core.runtime;

import android.app.Service;
import android.content.Context;

public abstract class ShadowService extends Service {

    /**
     * The plug-in loader stand-in creates plug-in services itself and gives them the app's context.
     */
    public final void attachHostContext(Context base) {
        attachBaseContext(base);
    }
}
