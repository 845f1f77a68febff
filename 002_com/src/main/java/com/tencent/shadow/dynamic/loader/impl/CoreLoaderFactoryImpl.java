/*
 * The Shadow dynamic loader calls this factory to get its plugin loader; each build call creates a
 * new loader from the given context.
 */
package com.tencent.shadow.dynamic.loader.impl;

import android.content.Context;

import com.oplus.postmanservice.plugin.loader.DetectRepairPluginLoader;
import com.tencent.shadow.core.loader.ShadowPluginLoader;

public class CoreLoaderFactoryImpl implements CoreLoaderFactory {
    @Override
    public ShadowPluginLoader build(Context pluginManagerContext) {
        return new DetectRepairPluginLoader(pluginManagerContext);
    }
}
