/*
 * Stand-in for the plug-in runtime's HostActivityDelegator: the link from a plug-in activity to
 * the host activity that carries it.
 */
package com.tencent.shadow.core.runtime.container;

import android.app.Activity;

public interface HostActivityDelegator {
    HostActivity getHostActivity();

    interface HostActivity {
        Activity getImplementActivity();
    }
}
