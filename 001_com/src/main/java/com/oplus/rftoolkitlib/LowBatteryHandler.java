/*
 * Tracks the device battery level through the sticky battery-changed broadcast and tells
 * registered listeners when the charge falls to the low threshold. init builds the single instance
 * once, registering the receiver, and replaces the mode on every call. getInstance throws until
 * init has run. The low flag has hysteresis: it is set at 5 percent or less and cleared only at 10
 * percent or more, so levels 6 to 9 keep whatever state came before. The listener list and flag
 * share the class-wide lock. dispose unregisters and drops the instance, so a later init creates a
 * fresh one.
 */
package com.oplus.rftoolkitlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryHandler {

    private static String TAG = "LowBatteryHandler";

    private static LowBatteryHandler sInstance = null;

    private Context mContext;

    /**
     * Read and written only under the LowBatteryHandler.class lock; getLowBatteryState is the
     * outside view of it.
     */
    boolean isLowBattery;

    private List<IBatteryListener> registrants;

    // low battery threshold
    private static int LOWBATTERYTHRESHOLD = 5;


    // in normal mode disable automatically ONLY when battery level reaches next level
    private static int NORMALBATTERYTHRESHOLD = 10;

    /**
     * Replaced by init on every call; CLSS and RSETEST make the receiver ignore all level changes.
     */
    private WizardMode mode = WizardMode.QtTest;

    /**
     * listen for battery level
     */
    private BroadcastReceiver mBatteryLevel =
            new BroadcastReceiver() {
                // Hold the framework's own context and intent only for the duration of one
                // onReceive call; the finally block removes them.
                ThreadLocal<Context> originalOnReceiveContext = new ThreadLocal<>();
                ThreadLocal<Intent> originalOnReceiveIntent = new ThreadLocal<>();

                private void onReceiveShadowContext(Context context, Intent intent) {
                    if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        // A missing level defaults to 15, which is at or above the normal
                        // threshold, so such a broadcast clears the low flag instead of raising
                        // it.
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 15);
                        boolean batPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                        // Without a battery the level is meaningless, so the event is dropped and
                        // the flag keeps its value.
                        if (!batPresent) {
                            return;
                        }

                        if ((mode == WizardMode.CLSS) || (mode == WizardMode.RSETEST)) {
                            return;
                        }

                        // Listeners are called while this lock is held, and they are called again
                        // on every broadcast while the level stays at or below 5, not only when it
                        // first drops.
                        synchronized (LowBatteryHandler.class) {
                            // notify observers if battery is low
                            if (level <= LOWBATTERYTHRESHOLD) {
                                Log.i(TAG, "low battery event: level=" + level + ", batPresent=" + batPresent);
                                isLowBattery = true;
                                // send message to all registrants
                                for (IBatteryListener all : registrants) {
                                    all.onLowBattery();
                                }
                            } else if (level >= NORMALBATTERYTHRESHOLD) {
                                // in normal status
                                isLowBattery = false;
                            }
                        }
                    }
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    // handle the broadcast with the plugin's application context and class loader
                    try {
                        originalOnReceiveContext.set(context);
                        originalOnReceiveIntent.set(intent);
                        // The plugin's class loader finds the plugin application, which replaces
                        // the framework context. A copied intent is used so that setting the
                        // extras class loader leaves the delivered intent untouched.
                        ClassLoader classLoader = getClass().getClassLoader();
                        ShadowApplication application = PluginPartInfoManager.getPluginInfo(classLoader).application;
                        Intent pluginIntent = new Intent(intent);
                        pluginIntent.setExtrasClassLoader(classLoader);
                        onReceiveShadowContext(application, pluginIntent);
                    } finally {
                        originalOnReceiveContext.remove();
                        originalOnReceiveIntent.remove();
                    }
                }
            };

    /**
     * Registering for a sticky broadcast also delivers the current battery state at once. So the
     * flag can be set right after construction, before any listener exists.
     */
    private LowBatteryHandler(Context context) {
        Log.i(TAG, "init()");

        mContext = context;

        isLowBattery = false;

        registrants = new ArrayList<>();

        // register for low battery
        mode = WizardMode.QtTest;
        mContext.registerReceiver(mBatteryLevel, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    public static synchronized LowBatteryHandler getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("LowBatteryHandler: Not initialized");
        }

        return sInstance;
    }

    /**
     * Only the first call's context is used; later calls keep the existing receiver and just
     * switch the mode.
     */
    public static synchronized LowBatteryHandler init(Context context, WizardMode mode) {
        if (sInstance == null) {
            sInstance = new LowBatteryHandler(context);
        }

        sInstance.mode = mode;

        return sInstance;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice per low-battery broadcast.
     */
    public void addListener(IBatteryListener receiver) {
        synchronized (LowBatteryHandler.class) {
            registrants.add(receiver);
        }
    }

    /**
     * Unregisters and clears the instance whether or not listeners remain. Calling it again on an
     * already disposed instance does nothing.
     */
    public void dispose() {
        Log.i(TAG, "dispose()");

        synchronized (LowBatteryHandler.class) {
            if (sInstance == this) {
                mContext.unregisterReceiver(mBatteryLevel);
                sInstance = null;

                // Clearing the list drops all listener references held by the disposed instance.
                registrants.clear();
            }
        }
    }

    public boolean getLowBatteryState() {
        synchronized (LowBatteryHandler.class) {
            return isLowBattery;
        }
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice needs two calls.
     */
    public void removeListener(IBatteryListener receiver) {
        synchronized (LowBatteryHandler.class) {
            registrants.remove(receiver);
        }
    }

}
