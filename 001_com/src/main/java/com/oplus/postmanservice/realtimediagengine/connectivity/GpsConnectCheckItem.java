/*
 * Runs a foreground GPS test: it forces the secure location mode to sensors-only, then reports
 * NORMAL as soon as the GNSS status callback shows at least one satellite with a positive
 * carrier-to-noise density. If location is off, a dialog asks the user to turn it on. A
 * MODE_CHANGED_ACTION receiver, acting only while this app is on top, registers or drops the GPS
 * listeners as the mode changes. A main-looper handler runs the timers by message code: 1 shows
 * the enable dialog, 2 hides it after 20 s, 3 fires when 20 s of listening brought no satellite
 * and shows a connect dialog, and 5 ends the item as a skipped TIMEOUT. Pause, stop and completion
 * remove pending messages and unregister listeners; stop and completion also close the dialogs and
 * write back the saved location modes from ConnectivityStateStore.
 */
package com.oplus.postmanservice.realtimediagengine.connectivity;

import android.Manifest;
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

import com.heytap.addon.activity.TopActivityFetcher;
import com.oplus.compat.provider.SettingsNative;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;

public class GpsConnectCheckItem extends RealtimeForegroundDetection {
    private static final String TAG = "GpsConnectCheckItem";
    /**
     * Asks the user to turn location on; shown at most once per instance.
     */
    private RelaunchAlertDialogWapper enableDialog;
    /**
     * Shown by restartCheck when listening found no satellite; any button ends the item.
     */
    private RelaunchAlertDialogWapper connectDialog;
    private LocationManager locationManager;
    /**
     * Tracks whether the LocationManager listener and GNSS callback are registered, so each is
     * added and removed once.
     */
    private boolean listenersRegistered;
    private boolean modeReceiverRegistered;
    /**
     * Set after the first enable dialog and never cleared.
     */
    private boolean enableDialogShown;
    private boolean stopped;
    private boolean paused;
    private GpsConnectHandler handler;
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged, provider=" + provider + ", status=" + status + ", extras=" + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled, provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled, provider=" + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };
    /**
     * Counts satellites with a positive carrier-to-noise density, and any such satellite passes
     * the item. Without fine-location permission the count stays 0, so this callback never passes
     * the item.
     */
    private GnssStatus.Callback satelliteCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            int count = 0;
            int satelliteRes = mContext.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, "com.oplus.postmanservice");
            if (satelliteRes == PackageManager.PERMISSION_GRANTED) {
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    if (status.getCn0DbHz(i) > 0) {
                        count++;
                    }
                }
            }
            // Checked after counting, so a callback arriving after a pause or stop reports
            // nothing.
            if (isPausedOrStopped()) {
                return;
            }
            if (count > 0) {
                // Clears the pending timers, including message 3 or 5, before reporting NORMAL.
                handler.removeCallbacksAndMessages(null);
                getResultCallback().onResult(CheckItemResult.NORMAL);
            }
        }
    };
    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                if (isPausedOrStopped()) {
                    return;
                }
                // 仅在本应用位于前台时处理
                String currentPkgName = getTopPackageName();
                String localPkgName = context.getPackageName();
                if (!TextUtils.equals(currentPkgName, localPkgName)) {
                    return;
                }
                int mode = getLocationMode();
                Log.d(TAG, "onReceive, mode=" + mode);
                // OFF shows the enable dialog and stops listening; any readable mode other than
                // OFF cancels a pending message 1, hides the dialog and starts listening.
                if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    showEnableDialog();
                    unregisterListeners();
                } else if (mode != -1) {
                    handler.removeMessages(1);
                    dismissEnableDialog();
                    registerListeners();
                }
            }
        }
    };

    public GpsConnectCheckItem(Context context, String packageName) {
        super(context, packageName);
        // Main looper, so timers run on the same thread as the mode receiver and dialog clicks.
        handler = new GpsConnectHandler(this, Looper.getMainLooper());
    }

    @Override
    public String getKey() {
        return "item_gps_connect";
    }

    @Override
    public boolean isSupportByDevice() {
        return FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_LOCATION_GPS);
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ConnectivityResources.StringResources.item_gps_connect)
                .build();
    }

    @Override
    protected void startDetect(String theItemKey) {
        if (locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // 打开GPS并监听定位模式变化，再判断GPS是否开启
        setLocationMode(Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        // Registered before the check, so a later mode change by the user or by the dialog reaches
        // the receiver.
        registerModeReceiver();
        boolean isEnabled = isLocationEnabled();
        Log.d(TAG, "onCheck, isEnabled=" + isEnabled);
        if (isEnabled) {
            if (isPausedOrStopped()) {
                return;
            }
            // 成功启动GPS监听
            if (registerListeners()) {
                // Listening has started, so satellites get 20 s before message 3 calls
                // restartCheck; a false return has already reported TIMEOUT.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(3, 20000L);
            }
        } else {
            if (isPausedOrStopped()) {
                return;
            }
            // 弹出对话框让用户自己开启GPS
            handler.removeCallbacksAndMessages(null);
            // Shows the dialog now, and message 5 ends the item as a skipped TIMEOUT after 20 s
            // unless a satellite reading clears all messages first.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(5, 20000L);
        }
    }

    @Override
    protected void stopDetect(String theItemKey) {
        if (stopped) {
            return;
        }
        // Makes the cleanup below run once even if two callers pass the first check together.
        if (tryMarkStopped()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        unregisterListeners();
        unregisterModeReceiver();
        dismissConnectDialog();
        dismissEnableDialog();
        restoreLocationMode();
    }

    @Override
    protected void onPauseCheck() {
        // A pause only stops listening; the dialogs stay up and the location mode is not restored
        // here.
        handler.removeCallbacksAndMessages(null);
        unregisterListeners();
        unregisterModeReceiver();
        setPaused(true);
    }

    @Override
    protected void onResumeCheck() {
        setPaused(false);
        super.onResumeCheck();
    }

    @Override
    protected DiagnosisData onDetectComplete(int checkCode) {
        handler.removeCallbacksAndMessages(null);
        unregisterListeners();
        unregisterModeReceiver();
        dismissConnectDialog();
        dismissEnableDialog();
        restoreLocationMode();
        Log.i(TAG, "onDetectComplete" + checkCode);
        DiagnosisData diagnosisData = mResult;
        if (checkCode == NORMAL) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (checkCode == TIMEOUT) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        return diagnosisData;
    }

    private void restoreLocationMode() {
        // In ConnectivityStateStore, -1 means nothing is saved; each value is written back once
        // and reset to -1, so a second call writes nothing.
        int locationMode = ConnectivityStateStore.getSavedLocationMode();
        if (locationMode != -1) {
            setLocationMode(locationMode);
            ConnectivityStateStore.saveLocationMode(-1);
        }
        int backupLocationMode = ConnectivityStateStore.getSavedLocationModeBackup();
        if (backupLocationMode != -1) {
            // The backup value goes to the system settings table under its own key.
            setLocationModeBackup(backupLocationMode);
            ConnectivityStateStore.saveLocationModeBackup(-1);
        }
    }

    /**
     * Synchronized with unregisterListeners so the flag matches the LocationManager registrations.
     */
    private synchronized boolean registerListeners() {
        if (!listenersRegistered) {
            int permissionRes = mContext.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, "com.oplus.postmanservice");
            if (permissionRes == PackageManager.PERMISSION_GRANTED) {
                // A zero minimum time and distance request every GPS update; the listener only
                // logs, and the GNSS status callback decides the result.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener, Looper.getMainLooper());
                locationManager.registerGnssStatusCallback(satelliteCallback);
                listenersRegistered = true;
            } else {
                listenersRegistered = false;
                // Without fine-location permission the item ends at once with TIMEOUT, and the
                // method returns false.
                getResultCallback().onResult(TIMEOUT);
            }
            Log.d(TAG, "add Listener");
        }
        return listenersRegistered;
    }

    private synchronized void unregisterListeners() {
        if (listenersRegistered) {
            try {
                locationManager.unregisterGnssStatusCallback(satelliteCallback);
                locationManager.removeUpdates(locationListener);
                listenersRegistered = false;
                Log.d(TAG, "remove Listener");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void registerModeReceiver() {
        if (!modeReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
            mContext.registerReceiver(modeReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            modeReceiverRegistered = true;
            Log.d(TAG, "registerReceiver");
        }
    }

    private synchronized void unregisterModeReceiver() {
        if (modeReceiverRegistered) {
            mContext.unregisterReceiver(modeReceiver);
            modeReceiverRegistered = false;
            Log.d(TAG, "unregisterReceiver");
        }
    }

    private synchronized boolean tryMarkStopped() {
        // check if has stopped
        if (stopped) {
            return true;
        }
        // mark as stopped
        stopped = true;
        return false;
    }

    private synchronized boolean isPausedOrStopped() {
        return paused | stopped;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private void showEnableDialog() {
        if (enableDialogShown) {
            return;
        }
        // 只有当前检测项才弹窗
        if (!isCurrentCheckItem()) {
            return;
        }

        enableDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(ConnectivityResources.StringResources.gps_switch_dialog_message)
                .setPositiveButton(ConnectivityResources.StringResources.gps_switch_dialog_positive_button)
                .setNegativeButton(ConnectivityResources.StringResources.gps_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener(this::onEnableDialogClick)
                .build();

        enableDialog.showDialog();
        enableDialogShown = true;
        // Message 2 hides this dialog after 20 s.
        handler.sendEmptyMessageDelayed(2, 20000L);
    }

    private void onEnableDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The positive button turns location on again; the mode receiver reacts if a
                // MODE_CHANGED_ACTION follows.
                setLocationMode(Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The negative button stops the item, which restores the location mode, and then
                // reports a skipped TIMEOUT.
                stopDetect("210102");
                setSkipCheckResult();
                getResultCallback().onResult(TIMEOUT);
                break;
            default:
                break;
        }
    }

    private void dismissEnableDialog() {
        if (enableDialog != null) {
            enableDialog.dismissDialog();
        }
    }

    private boolean showConnectDialog() {
        if (!isCurrentCheckItem()) {
            return false;
        }
        connectDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(ConnectivityResources.StringResources.gps_connect_dialog_message)
                .setPositiveButton(ConnectivityResources.StringResources.gps_connect_dialog_positive_button)
                .setCancelable(false)
                .setOnClickListener(this::onConnectDialogClick)
                .build();

        connectDialog.showDialog();
        // Replaces any enable dialog still on screen.
        dismissEnableDialog();
        return true;
    }

    private void onConnectDialogClick(DialogInterface dialog, int which) {
        // Any button ends the item at once as TIMEOUT through message 5.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(5);
    }

    private void dismissConnectDialog() {
        if (connectDialog != null) {
            connectDialog.dismissDialog();
        }
    }

    private void restartCheck() {
        // Reached from message 3 when 20 s of listening brought no satellite. Listening stops, and
        // message 5 ends the item after 5 s if the connect dialog is on screen, or at once
        // otherwise.
        boolean localConnectDialogSucc = showConnectDialog();
        handler.removeCallbacksAndMessages(null);
        unregisterListeners();
        unregisterModeReceiver();
        handler.sendEmptyMessageDelayed(5, localConnectDialogSucc ? 5000L : 0L);
    }

    private void finishAsTimeout() {
        setSkipCheckResult();
        getResultCallback().onResult(TIMEOUT);
    }

    private boolean isCurrentCheckItem() {
        CheckCategory localActiveCheckCategory = CheckCategoryManager.getInstance(mContext).getCurrentCheckCategory();
        // Compares by identity with this instance.
        return localActiveCheckCategory != null && localActiveCheckCategory.getCurrentCheckItem() == GpsConnectCheckItem.this;
    }

    private boolean isLocationEnabled() {
        int mode = getLocationMode();
        // -1 covers a setting that could not be read.
        return mode != -1 && mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    private int getLocationMode() {
        int mode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE, -1);
        Log.d(TAG, "get Mode, mode=" + mode);
        return mode;
    }

    private void setLocationMode(int targetMode) {
        SettingsNative.Secure.putInt(Settings.Secure.LOCATION_MODE, targetMode);
    }

    private void setLocationModeBackup(int targetMode) {
        SettingsNative.System.putInt("location_mode_backup", targetMode);
    }

    private static String getTopPackageName() {
        String packageName = "";
        ComponentName cn = null;
        try {
            TopActivityFetcher topFetcher = new TopActivityFetcher();
            cn = topFetcher.fetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cn != null) {
            packageName = cn.getPackageName();
        }
        return packageName;
    }

    private static class GpsConnectHandler extends StaticHandler {

        public GpsConnectHandler(GpsConnectCheckItem clazz, Looper looper) {
            super(clazz, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object thisClass) {
            dispatchMessage(msg, (GpsConnectCheckItem) thisClass);
        }

        protected void dispatchMessage(Message msg, GpsConnectCheckItem thisClass) {
            // Any message left after a pause or stop is dropped.
            if (thisClass.isPausedOrStopped()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    thisClass.showEnableDialog();
                    break;
                case 2:
                    thisClass.dismissEnableDialog();
                    break;
                case 3:
                    thisClass.restartCheck();
                    break;
                case 4:
                    thisClass.dismissConnectDialog();
                    break;
                case 5:
                    thisClass.finishAsTimeout();
                    break;
                default:
                    break;
            }
        }
    }
}
