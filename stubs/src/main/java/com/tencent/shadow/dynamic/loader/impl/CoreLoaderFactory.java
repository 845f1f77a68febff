/*
 * Stand-in for the plug-in runtime's CoreLoaderFactory: the plug-in names its implementation
 * (CoreLoaderFactoryImpl), which builds its loader.
 */
package com.tencent.shadow.dynamic.loader.impl;

import android.content.Context;

import com.tencent.shadow.core.loader.ShadowPluginLoader;

public interface CoreLoaderFactory {
    ShadowPluginLoader build(Context hostAppContext);
}
