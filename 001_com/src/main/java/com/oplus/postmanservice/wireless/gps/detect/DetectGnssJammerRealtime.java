/*
 * Checks live for jammer and metal-case changes during a fixed five-second window. Two
 * ContentObservers and a GPS location listener run on a background HandlerThread. The detecting
 * thread registers them through that handler, sleeps, then unregisters them and reads the change
 * counters the observers incremented. The stamp events are not read. An error code is added only
 * for a state that changed at least once, and the diagnosis result is left as it was.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.List;

/**
 * @Description : 干扰实时检测项
 */

public class DetectGnssJammerRealtime extends StampDetectBase {
    protected static final String TAG = "DetectGnssJammerRealtime";
    private static final String STAMP_ID = "060105";
    private static final String JAMMER_URI = "content://com.oplus.location.jammer_state_provider";
    private static final String METALCASE_URI = "content://com.oplus.location.metalcase_state_provider";
    private static final String ITEM_METALCASE_STATE = "com.oplus.location.metalcase_state";
    private static final String LOCATION_MODE = "location_mode";
    private static final String ITEM_JAMMER_STATE = "com.oplus.location.jammer_state";
    private static final String GET_JAMMER_METHOD = "getJammerState";
    private static final String GET_METALCASE_METHOD = "getMetalCaseState";
    private static final int SLEEP_TIME = 1000 * 5 ;
    private static final int INTERVAL_TIME = 1000;
    private LocationManager mLocationManager;
    private ContentObserver mMetalCaseStateObserver;
    private ContentObserver mJammerStateObserver;
    private Handler mHandler;
    private LocationListener mListener;
    private ContentResolver mContentResolver;
    /**
     * Incremented only on the handler thread by the observers. They are volatile so the detecting
     * thread sees the counts after its sleep.
     */
    private volatile int mMetalCaseCount = 0;
    private volatile int mJammerConut = 0;

    public DetectGnssJammerRealtime() {
        mContentResolver = ContextUtils.getContext().getContentResolver();
        mLocationManager = (LocationManager) ContextUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // getLooper waits for the started thread to create its looper. If the looper is null,
        // mHandler stays unset.
        Looper looper =  thread.getLooper();
        if (looper != null) {
            mHandler = new Handler(looper);
        }
    }

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        // Counters are reset per detect call, so only changes within this call's window are
        // counted.
        mMetalCaseCount = 0;
        mJammerConut = 0;
        mMetalCaseStateObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "MetalCase changed");
                mMetalCaseCount++;
            }
        };

        mJammerStateObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "Jammer changed");
                mJammerConut++;
            }
        };

        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "location changed");
            }
        };

        // Registration runs on the handler thread. requestLocationUpdates without a Looper
        // argument binds the listener to the calling thread's looper, which the plain detecting
        // thread may lack.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With notifyForDescendants false, only changes reported for exactly these
                    // URIs are counted. A failed registration is logged, and GPS updates are still
                    // requested.
                    mContentResolver.registerContentObserver(UriConverter.parse(METALCASE_URI), false, mMetalCaseStateObserver);
                    mContentResolver.registerContentObserver(UriConverter.parse(JAMMER_URI), false, mJammerStateObserver);
                    }  catch(Exception e) {
                    Log.e(TAG, "result " + e.toString());
                }

                // Requests GPS updates every 1000 ms with no minimum distance. The listener only
                // logs each fix.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_TIME, 0, mListener);
            }
        });

        try {
            // The change window; an interrupt ends it early and is only logged.
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.e(TAG, "result " + e.toString());
        }

        try {
            mContentResolver.unregisterContentObserver(mMetalCaseStateObserver);
            mContentResolver.unregisterContentObserver(mJammerStateObserver);
        } catch (Exception e) {
            Log.e(TAG, "result " + e.toString());
        }

        // Called after the window so the GPS request is held only for the sleep.
        mLocationManager.removeUpdates(mListener);

        // With no change seen, nothing is added and the result stays as the caller set it.
        if (mJammerConut == 0 && mMetalCaseCount == 0) {
            return;
        }

        if (mJammerConut > 0) {
            addErrorData(diagnosisData.getErrors(), "t06010501");
        }

        if (mMetalCaseCount > 0) {
            addErrorData(diagnosisData.getErrors(), "t06010111");
        }
    }

}
