/*
 * Puts the device's location mode into a known state for a test and restores it afterwards.
 * docheck reads the SWITCHON_GPS feature from TestCaseManager and picks mode 3 when it is defined,
 * otherwise 0. It turns GNSS power save off through dumpsys, saves the current LOCATION_MODE in
 * mOriginState, and writes the target mode if it differs. With mode 3 and both location
 * permissions granted, it also registers mLocationListener for GPS updates. dorecovery writes
 * mOriginState back, unregisters the listener and turns power save on again, so it relies on
 * docheck having run first; until then mOriginState is 0.
 */
package com.oplus.rftoolkitlib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;

import java.io.IOException;

public class GPSConditionTarget extends ConditionTarget {
    private static final String LOG_TAG = "GPSConditionTarget";
    /**
     * Update parameters passed to requestLocationUpdates: no minimum time between fixes, and a new
     * fix only after a move of 10 m.
     */
    private static final float GPS_MIN_DISTANCE_METERS = 10;
    private static final long GPS_MIN_TIME_MILLIS = 0;

    private Context mCtxt;
    private LocationManager mLocationManager;
    /**
     * LOCATION_MODE seen by the last docheck; dorecovery writes it back, so a second docheck
     * before recovery replaces the value that gets restored.
     */
    private int mOriginState;

    /**
     * Every callback only logs; the registration itself is what keeps updates requested from the
     * GPS provider until dorecovery removes it.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(LOG_TAG, "onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(LOG_TAG, "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(LOG_TAG, "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(LOG_TAG, "onStatusChanged");
        }
    };

    public GPSConditionTarget(int id, ConditionCheck dependent, Context ctxt) {
        super(id, dependent);
        mCtxt = ctxt;
        mOriginState = 0;
        mLocationManager = (LocationManager) mCtxt.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public ConditionCheckStatus docheck() {
        ConditionCheckStatus status = ConditionCheckStatus.PASS;
        boolean needRequestUpdate =
                TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.SWITCHON_GPS);
        try {
            int targetState = needRequestUpdate ? 3 : 0;
            // Runtime.exec starts the dumpsys process and returns without waiting for it or
            // reading its output; an IOException from starting it ends in the RuntimeException
            // below.
            Runtime.getRuntime().exec("dumpsys location --disableGnssPowerSave");
            // The getInt below falls back to targetState when LOCATION_MODE is unset, so a missing
            // setting counts as already at target and nothing is written.
            Log.d(LOG_TAG, "GPS dumpsys location --disableGnssPowerSave");
            // store original state
            mOriginState =
                    Settings.Secure.getInt(
                            mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, targetState);

            // Both permissions must be granted for the listener to be registered; without them the
            // mode is still switched below, just with no update request.
            if (targetState == 3
                    && ContextCompat.checkSelfPermission(mCtxt, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mCtxt, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                Log.d(LOG_TAG, "mLocationManager.requestLocationUpdates");
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        GPS_MIN_TIME_MILLIS,
                        GPS_MIN_DISTANCE_METERS,
                        mLocationListener);
            }

            Log.d(LOG_TAG, "when checking, original state is " + mOriginState);

            // Writes only on a mismatch, e.g. saved 0 against target 3; the 800 ms sleep then
            // delays the PASS return after the write, and an interruption is only printed.
            if (mOriginState != targetState) {
                Settings.Secure.putInt(
                        mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, targetState);
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return status;
    }

    @Override
    public ConditionCheckStatus dorecovery() {
        ConditionCheckStatus status = ConditionCheckStatus.PASS;
        try {
            // A missing LOCATION_MODE reads as 0 here, so it is compared with the saved mode as 0.
            int currentState =
                    Settings.Secure.getInt(
                            mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            Log.d(LOG_TAG, "when recovery, current state is " + mOriginState);
            // The saved mode is written back only when it differs from the current one. The
            // listener that docheck may have registered is removed and power save is re-enabled
            // in every case.
            if (currentState != mOriginState) {
                Settings.Secure.putInt(
                        mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, mOriginState);
            }
            mLocationManager.removeUpdates(mLocationListener);
            Runtime.getRuntime().exec("dumpsys location --enableGnssPowerSave");
            Log.d(LOG_TAG, "GPS dumpsys location --enableGnssPowerSave");

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return status;
    }

    @Override
    public String getTarget() {
        return "GPS";
    }
}
