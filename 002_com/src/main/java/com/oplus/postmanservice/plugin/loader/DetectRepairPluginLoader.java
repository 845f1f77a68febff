/*
 * Plugs the detect-repair component manager into the Shadow plugin loader and names its delegate
 * provider key.
 */
package com.oplus.postmanservice.plugin.loader;

import android.content.Context;

import com.tencent.shadow.core.loader.ShadowPluginLoader;
import com.tencent.shadow.core.loader.managers.ComponentManager;

public class DetectRepairPluginLoader extends ShadowPluginLoader {
    /**
     * Built once in the constructor from the host context, then returned on every lookup.
     */
    private final ComponentManager componentManager;

    public DetectRepairPluginLoader(Context hostAppContext) {
        super(hostAppContext);
        componentManager = new DetectRepairComponentManager(hostAppContext);
    }

    @Override
    public ComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public String getDelegateProviderKey() {
        return "SAMPLE";
    }
}
