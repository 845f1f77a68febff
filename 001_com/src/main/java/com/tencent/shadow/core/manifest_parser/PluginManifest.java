/*
 * Supplies a fixed description of one plugin application: its package name, Application class,
 * component factory class, theme value, and arrays of activities, services, receivers and
 * providers. Every value is a private static constant, so all instances report the same data, and
 * the getters simply return it. The arrays are returned directly, not copied, so a change one
 * caller makes to an element is seen by every later caller.
 */
package com.tencent.shadow.core.manifest_parser;

public class PluginManifest implements com.tencent.shadow.core.runtime.PluginManifest {

    @Override
    public final String getApplicationPackageName() {
        return applicationPackageName;
    }

    @Override
    public final String getApplicationClassName() {
        return applicationClassName;
    }

    public final String getAppComponentFactory() {
        return appComponentFactory;
    }

    @Override
    public final int getApplicationTheme() {
        return applicationTheme;
    }

    @Override
    public final ActivityInfo[] getActivities() {
        return activities;
    }

    @Override
    public final ServiceInfo[] getServices() {
        return services;
    }

    /**
     * Returns null rather than an empty array, because receivers is null, so callers must check
     * for null before iterating.
     */
    @Override
    public final ReceiverInfo[] getReceivers() {
        return receivers;
    }

    @Override
    public final ProviderInfo[] getProviders() {
        return providers;
    }

    private static final String applicationPackageName = "com.oplus.postmanservice";
    private static final String applicationClassName = "com.oplus.postmanservice.detectrepair.plugin.DetectRepairApplication";
    private static final String appComponentFactory = "androidx.core.app.CoreComponentFactory";
    private static final int applicationTheme = 0;
    /**
     * Eleven entries, each built from a class name and four int literals.
     */
    private static final ActivityInfo[] activities = new ActivityInfo[]{new ActivityInfo("com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity", -2146434460, 3488, 0, 3), new ActivityInfo("com.oplus.postmanservice.detectrepairengine.interact.RebootConfirmActivity", -2146434208, 0, 0, -1), new ActivityInfo("com.oplus.postmanservice.multimedia.display.view.LCDCheckActivity", -2146434460, 4000, 0, 3), new ActivityInfo("com.oplus.postmanservice.thirdparty.CheckPrivacyPwdActivity", -2146433469, 0, 0, -1), new ActivityInfo("com.oplus.postmanservice.thirdparty.activity.BitRepairActivity", -2146435028, 0, 0, -1), new ActivityInfo("com.oplus.postmanservice.camera.view.CameraPreviewActivity", -2146434460, 4000, 0, 3), new ActivityInfo("com.oplus.postmanservice.network.detect.view.AnalogCallActivity", -2146434460, 4000, 0, -1), new ActivityInfo("com.oplus.postmanservice.sensor.view.AlertSliderCheckActivity", -2146434460, 4000, 0, -1), new ActivityInfo("com.oplus.postmanservice.touchscreen.view.TouchDrawActivity", -2146434460, 3488, 0, 3), new ActivityInfo("com.oplus.postmanservice.touchscreen.realtime.multitouch.MultiTouchCheckActivity", -2146434460, 3488, 0, 3), new ActivityInfo("com.oplus.postmanservice.realtimediagengine.view.EmptyActivity", 0, 0, 0, -1)};
    /**
     * Five services, each given only by its class name.
     */
    private static final ServiceInfo[] services = new ServiceInfo[]{new ServiceInfo("com.oplus.postmanservice.detectrepair.plugin.DetectRepairService"), new ServiceInfo("com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectService"), new ServiceInfo("com.oplus.postmanservice.common.view.UserOperateService"), new ServiceInfo("com.oplus.postmanservice.common.ForegroundService"), new ServiceInfo("com.oplus.engineernetwork.satellite.common.SatcomRadioProxyService")};
    private static final ReceiverInfo[] receivers = null;
    /**
     * Three providers, each built from a class name, a second dotted name string and false.
     */
    private static final ProviderInfo[] providers = new ProviderInfo[]{new ProviderInfo("com.oplus.postmanservice.detectrepairengine.repair.RepairRecordsProvider", "com.oplus.postmanservice.provider", false), new ProviderInfo("com.oplus.epona.internal.EponaProvider", "com.oplus.postmanservice.oplus.epona", false), new ProviderInfo("androidx.startup.InitializationProvider", "com.oplus.postmanservice.androidx-startup", false)};
}
