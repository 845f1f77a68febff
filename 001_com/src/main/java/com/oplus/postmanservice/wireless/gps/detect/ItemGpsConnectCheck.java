/*
 * Runs an interactive foreground check that GPS can see satellites. startCheck saves the user's
 * secure location mode in InitStateHolder, forces mode 1 and registers a mode-change receiver. If
 * location is on, it starts GPS updates plus a GNSS status callback with a 20-second timeout; if
 * off, it queues a dialog asking to switch location on and a 20-second failure timer. The first
 * status update with a satellite whose signal is above zero reports NORMAL. On timeout a connect
 * dialog may appear before the check aborts with INTERRUPT. Timed steps run through GpsHandler on
 * the main looper and are dropped once isDetectionStopped is true. onResult and performCheck undo
 * everything, including the location mode.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import android.app.OplusActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.ConstructorTag;
import com.oplus.postmanservice.wireless.InitStateHolder;
import com.oplus.postmanservice.wireless.R;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

/**
 * GPS connect detect
 */
public class ItemGpsConnectCheck extends RealtimeForegroundDetection {
    private static final String TAG = "ItemGpsConnectCheck";

    /**
     * 20000 ms serves as the listening timeout, the failure timer when location is off, and the
     * auto-dismiss delay of the switch dialog.
     */
    private static final int GPS_GET_POSITION_WAITTIME = 20000;

    /**
     * Message codes dispatched by GpsHandler.handleMessage.
     */
    private static final int MSG_SHOW_GPS_SWICH_DIALOG = 1;

    private static final int MSG_DISMISS_GPS_SWICH_DIALOG = 2;

    private static final int MSG_SET_GPS_STATE_SUCCESS = 3;

    private static final int MSG_DISMISS_GPS_SET_DIALOG = 4;

    private static final int MSG_CHECK_GPS_STATE_FAILED = 5;

    //handler for the message
    public GpsHandler handler = new GpsHandler(this, Looper.getMainLooper());

    public AlertDialogWrapper gpsSwitchDialog = null;

    public AlertDialogWrapper gpsConnectDialog = null;

    /**
     * Set once by tryMarkCheckStarted in performCheck; from then on isDetectionStopped is true.
     */
    public boolean checkStarted = false;

    /**
     * Set by runCheck and cleared by start; also makes isDetectionStopped true.
     */
    public boolean stopped = false;

    /**
     * Guards requestGpsListening and removeLocationListener so callbacks are registered and
     * removed at most once per cycle.
     */
    public boolean listening = false;

    public LocationManager locationManager;

    /**
     * Set when the switch dialog is shown and never cleared in this class, so that dialog appears
     * at most once per instance.
     */
    public boolean dialogShown = false;

    /**
     * Guards receiver registration so register and unregister stay paired.
     */
    public boolean receiverRegistered = false;

    /**
     * The listener's callbacks only log; location fixes are ignored and the verdict comes from
     * gnssStatusCallback.
     */
    public LocationListener locationListener = new LocationListener() {
        //the method will be invoked when GPS get a conformable position
        @Override
        public void onLocationChanged(Location location) {
        }
        //the method will be invoked when the provider status changes
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged, provider=" + provider + ", status=" + status
                    + ", extras=" + extras);
        }

        //the method will be invoked when user enabled gps
        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled, provider=" + provider);
        }

        //the method will be invoked when user disabled gps
        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled, provider=" + provider);
        }
    };

    @Override
    public boolean isCheckable() {
        // The item is offered only on devices that declare the GPS location feature.
        return FeatureUtils.hasFeature(getContext(), PackageManager.FEATURE_LOCATION_GPS);
    }

    @Override
    public String getKey() {
        return "item_gps_connect";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_gps_connect).build();
    }

    @Override
    public void startCheck() {
        // Fetched lazily and reused by both registration and removal of the GPS callbacks.
        if (locationManager == null) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        // Location mode is forced to 1 before the check. The user's mode is held in InitStateHolder
        // first, and restoreLocationMode writes it back.
        InitStateHolder.setInitStateSecondary(queryLocationMode());
        setLocationMode(1);
        // Registered before the state is read, so later toggles by the user drive the dialog and
        // listening.
        registerModeReceiver();

        // Reads back the mode just written; both LOCATION_MODE_OFF and the -1 default count as
        // disabled.
        boolean isEnable = isLocationEnabled();
        Log.d(TAG, "onCheck, isEnabled=" + isEnable);
        if (isEnable) {
            // A stopped or already performed check schedules nothing.
            if (isDetectionStopped()) {
                return;
            }
            // When the fine location permission is missing, requestGpsListening has already
            // reported INTERRUPT, so no timer is set.
            if (requestGpsListening()) {
                // Clears stale messages so only this timeout is pending; if no satellite is seen
                // within 20 s, MSG_SET_GPS_STATE_SUCCESS runs scheduleGpsRecheck.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(MSG_SET_GPS_STATE_SUCCESS, GPS_GET_POSITION_WAITTIME);
            }
        } else {
            if (isDetectionStopped()) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            // If the user later enables location, the receiver starts listening, but this failure
            // timer stays queued until a satellite report clears all messages.
            handler.sendEmptyMessage(MSG_SHOW_GPS_SWICH_DIALOG);
            handler.sendEmptyMessageDelayed(MSG_CHECK_GPS_STATE_FAILED, GPS_GET_POSITION_WAITTIME);
        }
    }

    public final boolean isLocationEnabled() {
        int mode = queryLocationMode();
        return mode != android.provider.Settings.Secure.LOCATION_MODE_OFF
                && mode != -1;
    }

    public final void setLocationMode(int mode) {
        android.provider.Settings.Secure.putInt(getContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, mode);
    }

    private int queryLocationMode() {
        // -1 is returned when the setting is absent, and callers treat it as "unknown" rather than
        // off.
        int mode = android.provider.Settings.Secure.getInt(getContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, -1);
        Log.d(TAG, "get Mode, mode=" + mode);
        return mode;
    }

    /**
     * The permission argument restricts delivery to senders that hold that permission.
     */
    private synchronized void registerModeReceiver() {
        if (!this.receiverRegistered) {
            Context context = this.getContext();
            context.registerReceiver(this.modeChangeReceiver,
                    new IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                    "oppo.permission.OPPO_COMPONENT_SAFE", null);
            this.receiverRegistered = true;
            Log.d(TAG, "registerReceiver");
        }
    }

    public BroadcastReceiver modeChangeReceiver = new BroadcastReceiverProxy();

    /**
     * Receives the broadcast on behalf of the plugin: it swaps the host context for the plugin
     * application and copies the intent with the plugin class loader, so extras resolve against
     * plugin classes.
     */
    private class BroadcastReceiverProxy
        extends BroadcastReceiver {
        /**
         * The context and intent are kept per thread only while onReceive runs, and both are
         * cleared in finally, even if handling throws.
         */
        private ThreadLocal<Context> contextHolder = new ThreadLocal<>();

        private ThreadLocal<Intent> intentHolder = new ThreadLocal<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                this.contextHolder.set(context);
                this.intentHolder.set(intent);
                ClassLoader classLoader = this.getClass().getClassLoader();
                ShadowApplication pluginApplication = PluginPartInfoManager.getPluginInfo(classLoader).application;

                Intent pluginIntent = new Intent(intent);
                pluginIntent.setExtrasClassLoader(classLoader);
                handleModeChanged(pluginApplication, pluginIntent);
            } finally {
                this.contextHolder.remove();
                this.intentHolder.remove();
            }
        }

        /**
         * Reacts only to mode changes while the check is live and this app's package is the top
         * activity, so toggles made elsewhere are ignored.
         */
        private void handleModeChanged(Context context, Intent intent) {
            String action = intent.getAction();
            if (!LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                return;
            }

            if (ItemGpsConnectCheck.this.isDetectionStopped()) {
                return;
            }
            String gpsItemPackageName = context.getPackageName();
            // getTopPackageName yields "" when the lookup fails, which never equals the package
            // name, so the broadcast is ignored.
            String topPackageName = getTopPackageName();
            if (!TextUtils.equals(topPackageName, gpsItemPackageName)) {
                return;
            }
            int mode = ItemGpsConnectCheck.this.queryLocationMode();
            Log.d(TAG, "onReceive, mode=" + mode);

            // Mode off shows the switch dialog (if allowed and not yet shown) and stops listening;
            // any real mode cancels a pending show, dismisses the dialog and resumes listening; -1
            // is ignored.
            if (mode == android.provider.Settings.Secure.LOCATION_MODE_OFF) {
                ItemGpsConnectCheck.this.showGpsSwitchDialog();
                ItemGpsConnectCheck.this.removeLocationListener();
            } else if (mode != -1) {
                handler.removeMessages(MSG_SHOW_GPS_SWICH_DIALOG);
                ItemGpsConnectCheck.this.dismissGpsSwitchDialog();
                ItemGpsConnectCheck.this.requestGpsListening();
            }

        }
    }

    /**
     * Negative button: performCheck tears down and restores the mode, then the diagnosis is
     * reported as INTERRUPT. Positive button: re-forces mode 1, and the mode receiver handles the
     * resulting change.
     */
    public final void onSwitchDialogClick(DialogInterface dialog, int id) {
        switch (id) {
            case DialogInterface.BUTTON_NEGATIVE:
                performCheck();
                abortDiagnosis();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                setLocationMode(1);
                break;
            default:
                break;
        }
    }

    /**
     * If removal throws IllegalArgumentException, listening stays true.
     */
    public final synchronized void removeLocationListener() {
        if (this.listening) {
            try {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                locationManager.removeUpdates(locationListener);
                listening = false;
                Log.d(TAG, "remove Listener");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "removeLocationListener IllegalArgumentException");
            }
        }
    }

    /**
     * Only for the allowed constructor tag; a 20 s message later dismisses the dialog
     * automatically.
     */
    private void showGpsSwitchDialog() {
        if (dialogShown) {
            return;
        }

        if (isSwitchDialogAllowed()) {
            gpsSwitchDialog = new AlertDialogWrapper.Builder()
                    .setTitle(R.string.gps_switch_dialog_message)
                    .setPositiveButton(R.string.gps_switch_dialog_positive_button)
                    .setNegativeButton(R.string.gps_switch_dialog_negative_button)
                    .setCancelable(false)
                    .setOnClickListener(
                        (dialog, which) -> this.onSwitchDialogClick(dialog, which))
                    .build();
            this.gpsSwitchDialog.showDialog();
            dialogShown = true;
            handler.sendEmptyMessageDelayed(MSG_DISMISS_GPS_SWICH_DIALOG, GPS_GET_POSITION_WAITTIME);
        }
    }

    private void dismissGpsSwitchDialog() {
        if (gpsSwitchDialog != null) {
            gpsSwitchDialog.dismissDialog();
        }
    }

    private boolean isSwitchDialogAllowed() {
        String current = ConstructorTag.getCurrentTag();
        return "210102".equals(current);
    }

    /**
     * Counts satellites with positive carrier-to-noise density; for example signals of 0, 0 and
     * 24.5 dB-Hz give a count of 1 and a NORMAL report. Without fine location permission the count
     * stays 0 and nothing is reported.
     */
    public GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            int satelliteCount = 0;
            PackageManager pm = getContext().getPackageManager();
            int permission = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, "com.oplus.postmanservice");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                for (int i = 0; i < status.getSatelliteCount(); ++i) {
                    // 计算有信号的卫星数量，信号值>0的卫星，停止扫描，否则继续扫描
                    if (status.getCn0DbHz(i) > 0.0F) {
                        satelliteCount = satelliteCount + 1;
                    }
                }
            }
            // Checked after counting, so reports that arrive after teardown or a stop report
            // nothing.
            if (ItemGpsConnectCheck.this.isDetectionStopped()) {
                return;
            }
            if (satelliteCount > 0) {
                // Clearing all messages cancels both the timeout and the failure timer, so NORMAL
                // is the only outcome.
                handler.removeCallbacksAndMessages(null);
                reportDiagnosisResult(DiagnosisResult.NORMAL);
            }
        }
    };

    /**
     * Requests GPS updates with no minimum time or distance on the main looper and returns whether
     * listening is active; a repeated call while listening returns true without registering again.
     */
    public final synchronized boolean requestGpsListening() {
        if (!listening) {
            PackageManager pm = getContext().getPackageManager();
            int permission = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, "com.oplus.postmanservice");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener, Looper.getMainLooper());
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
                listening = true;
            } else {
                listening = false;
                reportDiagnosisResult(DiagnosisResult.INTERRUPT);
            }

            Log.d(TAG, "add Listener");
        }
        return listening;
    }

    /**
     * The connect dialog is shown first, then timers, callbacks and the receiver are removed. The
     * abort message is delayed 5000 ms if the dialog appeared and sent at once otherwise.
     */
    public final void scheduleGpsRecheck() {
        boolean dialogShowed = showGpsConnectDialog();
        handler.removeCallbacksAndMessages(null);
        removeLocationListener();
        unregisterModeReceiver();
        handler.sendEmptyMessageDelayed(MSG_CHECK_GPS_STATE_FAILED, dialogShowed ? 5000L : 0L);
    }

    /**
     * Returns whether the dialog was shown; the switch dialog is dismissed so only the connect
     * dialog remains visible.
     */
    public final boolean showGpsConnectDialog() {
        String current = ConstructorTag.getCurrentTag();
        if ("210102".equals(current)) {
            gpsConnectDialog = new AlertDialogWrapper.Builder()
                    .setTitle(R.string.gps_connect_dialog_message)
                    .setPositiveButton(R.string.gps_connect_dialog_positive_button)
                    .setCancelable(false)
                    .setOnClickListener(
                        (dialog, which) -> this.onConnectDialogClick(dialog, which))
                    .build();
            this.gpsConnectDialog.showDialog();
            dismissGpsSwitchDialog();
            return true;
        }
        return false;
    }

    public final void dismissGpsConnectDialog() {
        if (gpsConnectDialog != null) {
            gpsConnectDialog.dismissDialog();
        }
    }

    private void backupLocationMode(int mode) {
        Settings.System.putInt(getContext().getContentResolver(), "location_mode_backup", mode);
    }

    /**
     * Each saved mode resets to -1 after it is applied, so the second call from performCheck or
     * onResult changes nothing. The tertiary value is written to the system setting
     * "location_mode_backup".
     */
    public final void restoreLocationMode() {
        int primaryMode = InitStateHolder.getInitStateSecondary();
        if (primaryMode != -1) {
            setLocationMode(primaryMode);
            InitStateHolder.setInitStateSecondary(-1);
        }
        int tmpMode = InitStateHolder.getInitStateTertiary();
        if (tmpMode != -1) {
            backupLocationMode(tmpMode);
            InitStateHolder.setInitStateTertiary(-1);
        }
    }

    /**
     * Returns "" when the lookup throws or no top component is found.
     */
    private static String getTopPackageName() {
        String topPackageName = "";
        ComponentName cn = null;
        try {
            cn = new OplusActivityManager().getTopActivityComponentName();
        } catch (Exception e) {
            Log.e(TAG, "getTopActivityComponentName Exception");
        }

        if (cn != null) {
            topPackageName = cn.getPackageName();
        }

        return topPackageName;
    }

    @Override
    public void onResult(int result, DiagnosisData mDiagnosisData) {
        // Pending messages are removed first, so no timer fires during teardown; the mode is
        // restored last before the result is stored as a string.
        handler.removeCallbacksAndMessages(null);
        removeLocationListener();
        unregisterModeReceiver();
        dismissGpsConnectDialog();
        dismissGpsSwitchDialog();
        restoreLocationMode();
        Log.i(TAG, "onDetectComplete" + result);
        mDiagnosisData.setDiagnosisResult(String.valueOf(result));
    }

    private synchronized void unregisterModeReceiver() {
        if (this.receiverRegistered) {
            this.getContext().unregisterReceiver(this.modeChangeReceiver);
            this.receiverRegistered = false;
            Log.d(TAG, "unregisterReceiver");
        }
    }

    /**
     * True once either stop or performCheck has run; the handler, the receiver and the GNSS
     * callback all return early on it.
     */
    private synchronized boolean isDetectionStopped() {
        boolean stateChecked = this.stopped;
        boolean detectionStarted = this.checkStarted;
        return stateChecked | detectionStarted;
    }

    @Override
    public void start() {
        // Clears the stop flag before the base start, so guards do not block the new run.
        setStopped(false);
        super.start();
    }

    /**
     * Stops timers, listening and the receiver and marks the check stopped, but leaves dialogs and
     * the forced location mode as they are.
     */
    @Override
    public void runCheck() {
        handler.removeCallbacksAndMessages(null);
        removeLocationListener();
        unregisterModeReceiver();
        setStopped(true);
    }

    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void performCheck() {
        // Full teardown runs at most once; afterwards every guard in the class sees a stopped
        // detection.
        if (isDetectionStopped()) {
            return;
        }

        if (tryMarkCheckStarted()) {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        removeLocationListener();
        unregisterModeReceiver();
        dismissGpsConnectDialog();
        dismissGpsSwitchDialog();
        restoreLocationMode();
    }

    /**
     * Test-and-set under the instance lock: returns true if the check was already marked, and
     * otherwise marks it and returns false.
     */
    private boolean tryMarkCheckStarted() {
        synchronized (this) {
            boolean shouldSkipCheck = this.checkStarted;
            if (!shouldSkipCheck) {
                checkStarted = true;
            }
            return shouldSkipCheck;
        }
    }

    /**
     * Runs on the looper given at construction and dispatches each message to the holder's
     * methods.
     */
    public static class GpsHandler
        extends StaticHandler<ItemGpsConnectCheck> {
        public GpsHandler(ItemGpsConnectCheck holder, Looper looper) {
            super(holder, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemGpsConnectCheck holder) {
            // Messages still queued after a stop or performCheck are discarded.
            if (holder.isDetectionStopped()) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_GPS_SWICH_DIALOG:
                    holder.showGpsSwitchDialog();
                    break;
                case MSG_DISMISS_GPS_SWICH_DIALOG:
                    holder.dismissGpsSwitchDialog();
                    break;
                // Reached when listening found no satellite within the timeout; it leads to the
                // connect dialog and then the abort.
                case MSG_SET_GPS_STATE_SUCCESS:
                    holder.scheduleGpsRecheck();
                    break;
                case MSG_DISMISS_GPS_SET_DIALOG:
                    holder.dismissGpsConnectDialog();
                    break;
                case MSG_CHECK_GPS_STATE_FAILED:
                    holder.abortDiagnosis();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The only button aborts now through the handler, so the stop guard in handleMessage still
     * applies.
     */
    public final void onConnectDialogClick(DialogInterface dialog, int id) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_CHECK_GPS_STATE_FAILED);
    }

    /**
     * Any abort path ends here with an INTERRUPT result.
     */
    public final void abortDiagnosis() {
        reportDiagnosisResult(DiagnosisResult.INTERRUPT);
    }
}
