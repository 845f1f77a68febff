/*
 * Maps each plugin activity that the Shadow loader launches to a host container component. The
 * multitouch check activity is bound to a host component with the same class name. Listed
 * single-top and lock-screen activities get their matching proxy, and any other activity gets the
 * default proxy. Every plugin content provider shares one container provider, whose authority
 * comes from the host package name.
 */
package com.oplus.postmanservice.plugin.loader;

import android.content.ComponentName;
import android.content.Context;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;

import java.util.ArrayList;
import java.util.List;

public class DetectRepairComponentManager extends ComponentManager {
    private static final String ACTIVITY_NAME_HEALTH_CHECK_MULTITOUCH_CHECK =
            "com.oplus.postmanservice.touchscreen.realtime.multitouch.MultiTouchCheckActivity";
    private static final String ACTIVITY_NAME_TOUCHSCREEN_MULTITOUCH =
            "com.oplus.postmanservice.touchscreen.realtime.multitouch.MultiTouchCheckActivity";
    private static final String DEFAULT_ACTIVITY =
            "com.oplus.postmanservice.plugin.runtime.PluginDefaultProxyActivity";
    private static final String SINGLE_TOP_ACTIVITY =
            "com.oplus.postmanservice.plugin.runtime.PluginSingleTopProxyActivity";
    private static final String SHOW_ON_LOCKSCREEN_PROXY_ACTIVITY =
            "com.oplus.postmanservice.plugin.runtime.ShowOnLockscreenProxyActivity";
    /**
     * Matched against the exact class name. The lists are filled once in the static block, and a
     * name in both lists would resolve to single-top because that check runs first.
     */
    private static final List<String> SINGLE_TOP_ACTIVITY_LIST = new ArrayList<>();
    private static final List<String> SHOW_ON_LOCK_SCREEN_ACTIVITY_LIST = new ArrayList<>();

    static {
        SINGLE_TOP_ACTIVITY_LIST.add("com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity");
        SHOW_ON_LOCK_SCREEN_ACTIVITY_LIST.add("com.oplus.postmanservice.touchscreen.view.TouchDrawActivity");
        SHOW_ON_LOCK_SCREEN_ACTIVITY_LIST.add("com.oplus.postmanservice.detectrepairengine.interact.RebootConfirmActivity");
        SHOW_ON_LOCK_SCREEN_ACTIVITY_LIST.add("com.oplus.postmanservice.thirdparty.activity.BitRepairActivity");
    }

    /**
     * The host context, so each returned ComponentName points into the host package.
     */
    private final Context context;

    public DetectRepairComponentManager(Context context) {
        this.context = context;
    }

    @Override
    public ComponentName onBindContainerActivity(ComponentName pluginActivity) {
        // Checked before the lists, so this class never reaches a proxy; it binds to a host
        // component of the same class name.
        if (ACTIVITY_NAME_TOUCHSCREEN_MULTITOUCH.equals(pluginActivity.getClassName())) {
            return new ComponentName(context, ACTIVITY_NAME_HEALTH_CHECK_MULTITOUCH_CHECK);
        }
        if (SINGLE_TOP_ACTIVITY_LIST.contains(pluginActivity.getClassName())) {
            return new ComponentName(context, SINGLE_TOP_ACTIVITY);
        }
        if (SHOW_ON_LOCK_SCREEN_ACTIVITY_LIST.contains(pluginActivity.getClassName())) {
            return new ComponentName(context, SHOW_ON_LOCKSCREEN_PROXY_ACTIVITY);
        }
        // Fallback for any class name not matched above.
        return new ComponentName(context, DEFAULT_ACTIVITY);
    }

    @Override
    public ContainerProviderInfo onBindContainerContentProvider(ComponentName pluginContentProvider) {
        // The argument is ignored, so all providers share one container. For host package "a.b"
        // the authority is "a.b.contentprovider.authority.dynamic".
        return new ContainerProviderInfo(
                "com.tencent.shadow.core.runtime.container.PluginContainerContentProvider",
                context.getPackageName() + ".contentprovider.authority.dynamic");
    }
}
