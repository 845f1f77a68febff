/*
 * Plugin-side application that, once the Shadow base class has run onCreate, passes itself to the
 * shared initializer and logs a fixed build stamp.
 */
package com.oplus.postmanservice.detectrepair.plugin;

import com.oplus.postmanservice.common.CommonInitializer;
import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.core.runtime.ShadowApplication;

/**
 * 插件内部的 Application
 *
 */
public class DetectRepairApplication extends ShadowApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonInitializer.init(this);
        Log.i("Plugin", "build time:2026-02-11 10:43:09");
    }
}
