/*
 * Diagnoses and repairs per-app settings that can keep an app's notifications from reaching the
 * user: hidden apps, notification enablement and visibility, power control lists, network data
 * policy and background data restriction. detectWithResult routes a detect id to one detect
 * method. That method walks the supplied AppInfoItem list, skips null entries, and writes one
 * ErrorData per flagged app into the DiagnosisResult, with the app's package, uid and name stored
 * as JSON in the error type. Each ErrorData carries a repair id, which repairWithItem later routes
 * to a repair method that opens a settings screen and records SUCCESS or FAILED. init must run
 * before notification detection, and networkPolicyManager is fetched lazily and shared by two
 * methods.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.annotation.SuppressLint;
import android.app.INotificationManager;
import android.app.OplusNotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.NetworkPolicyManager;
import android.net.OplusNetworkingControlManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoData;
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.util.ActivityUtils;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNotificationDiagnosis implements BaseDiagnosis {
    private static final String TAG = "AppNotificationDiagnosis";
    /**
     * Repair ids. Detect methods store them through setRepairList, and repairWithItem switches on
     * the same strings, so each pair must stay equal.
     */
    private static final String APP_OPEN_NOTIFICATION_NAME = "1505";
    private static final String HIDDEN_APPS_NAME = "1506";
    private static final String BATTERY_USAGE_NAME = "1507";
    private static final String DATA_USAGE_NAME = "1508";
    private static final String RESTRICT_BACKGROUND_USE_NAME = "1509";

    /**
     * Error numbers set through setErrorNo, one for each detect method.
     */
    private static final String HIDDEN_APPS = "t22150106";
    private static final String OPEN_NOTIFICATION = "t22150105";
    private static final String ABNORMAL_BATTERY_USAGE = "t22150107";
    private static final String ABNORMAL_DATA_USAGE = "t22150108";
    private static final String RESTRICT_BACKGROUND_USE_ON = "t22150109";

    /**
     * Holds the single instance built by getInstance. The constructor ignores its context, so only
     * the first call's arguments matter.
     */
    public static AppNotificationDiagnosis instance;
    /**
     * Assigned by init and null until then.
     */
    public INotificationManager notificationManager = null;
    /**
     * Fetched on first use by detectRestrictBackground or isMeteredBackgroundRejected, then reused
     * by both.
     */
    public NetworkPolicyManager networkPolicyManager;
    /**
     * Provider authority that detectBatteryUsage queries for the power control lists.
     */
    public static final Uri powerManagerUri = UriConverter.parse("content://com.oplus.powermanager");

    public AppNotificationDiagnosis(Context context) {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized AppNotificationDiagnosis getInstance(Context context) {
        if (instance == null) {
            instance = new AppNotificationDiagnosis(context);
        }
        return instance;
    }

    @Override
    public boolean isItemSupport(Context context, String eventId) {
        // Every event id counts as supported; an unknown id is only logged by the dispatch
        // methods.
        return true;
    }

    @Override
    public void init(Context context) {
        // Binds to the notification service through its AIDL stub. detectNotificationEnabled
        // depends on this binding.
        this.notificationManager = INotificationManager.Stub.asInterface(ServiceManager.getService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public void repairWithItem(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        LogUtil.logDebug(TAG, "repair with app info, eventId:" + eventId);
        // A null item leaves nothing to act on, so this call adds no RepairResult to infos.
        if (context == null || appInfoItem == null) {
            LogUtil.logError(TAG, "repair: context or appInfo is null for eventId:" + eventId);
            return;
        }
        // Each case passes the same arguments, and each repair method appends exactly one
        // RepairResult to infos.
        switch (eventId) {
            case HIDDEN_APPS_NAME:
                repairHiddenApps(context, eventId, infos, appInfoItem);
                break;
            case APP_OPEN_NOTIFICATION_NAME:
                repairNotificationEnabled(context, eventId, infos, appInfoItem);
                break;
            case BATTERY_USAGE_NAME:
                repairBatteryUsage(context, eventId, infos, appInfoItem);
                break;
            case DATA_USAGE_NAME:
                repairDataUsage(context, eventId, infos, appInfoItem);
                break;
            case RESTRICT_BACKGROUND_USE_NAME:
                repairRestrictBackground(context, eventId, infos, appInfoItem);
                break;
            default:
                // An unknown id adds nothing to infos.
                LogUtil.logError(TAG, "repair: unknown repairId:" + eventId);
                break;
        }
    }

    @Override
    public void repair(Context context, String eventId, List<RepairResult> infos) {
        // Only logs. Per-app repairs run through repairWithItem instead.
        LogUtil.logDebug(TAG, "repair: eventId:" + eventId);
    }

    @Override
    public void detect(Context context, String eventId, DiagnosisResult data) {
        // Only logs. Per-app detection runs through detectWithResult instead.
        LogUtil.logDebug(TAG, "detect: for eventId:" + eventId);
    }

    @Override
    public void detectWithResult(Context context, String eventId, DiagnosisResult result, List<AppInfoItem> data) {
        // Without an app list, result is left untouched.
        if (context == null || data == null) {
            LogUtil.logError(TAG, "detect: context or data is null for eventId:" + eventId);
            return;
        }
        // Detect ids differ from repair ids. For example, detect id 221506 runs detectHiddenApps,
        // which stores repair id 1506 for repairWithItem.
        switch (eventId) {
            case "221506":
                detectHiddenApps(data, context, result);
                break;
            case "221505":
                detectNotificationEnabled(data, context, result);
                break;
            case "221507":
                detectBatteryUsage(data, context, result);
                break;
            case "221508":
                detectDataUsage(data, context, result);
                break;
            case "221509":
                detectRestrictBackground(data, context, result);
                break;
            default:
                LogUtil.logError(TAG, "detect: unknown detect:" + eventId);
                break;
        }
    }

    /**
     * Reads the provider's allow and prohibit lists once. An app is flagged when it appears in the
     * prohibit list, or when it is one fixed package that is missing from a non-null allow list.
     */
    public final void detectBatteryUsage(List<AppInfoItem> appInfoItems, Context context, DiagnosisResult result) {
        List<ErrorData> errorList = new ArrayList<>();
        ContentProviderClient contentProviderClient = null;
        try {
            try {
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(powerManagerUri);
                if(contentProviderClient != null){
                   // The provider call returns a single Bundle that holds both lists.
                   Bundle powerControlList =  contentProviderClient.call(powerManagerUri.getAuthority(), "getPowerControlList", null, null);
                    ArrayList<String> allowList = powerControlList.getStringArrayList("allow_list");
                    ArrayList<String> prohibitList = powerControlList.getStringArrayList("prohibit_list");
                    for (AppInfoItem appInfoItem : appInfoItems){
                        if (appInfoItem == null){
                            continue;
                        }
                        boolean isPreventStart = false;
                        boolean isNotifyApp = false;
                        // This check applies only to one fixed package name; no other package is
                        // checked against the allow list.
                        if ("com.tencent.mm".equals(appInfoItem.getPkg()) && allowList != null && !allowList.contains(appInfoItem.getPkg())){
                            isPreventStart = true;
                        }
                        if (prohibitList != null && prohibitList.contains(appInfoItem.getPkg())){
                            isNotifyApp = true;
                        }
                        // An app on neither list produces no error.
                        if (!isPreventStart && !isNotifyApp){
                            continue;
                        }
                        ErrorData errorData = new ErrorData();
                        errorData.setErrorNo(ABNORMAL_BATTERY_USAGE);
                        errorData.setRepairList(BATTERY_USAGE_NAME);
                        AppInfoData appInfoData = new AppInfoData(appInfoItem.getPkg(), appInfoItem.getUid(), appInfoItem.getAppName());
                        errorData.setErrorType(new Gson().toJson(appInfoData));
                        errorList.add(errorData);
                    }
                }


            } catch (Exception e) {
                // Any exception ends the whole scan, but the errors collected before it are still
                // written at the end.
                LogUtil.logError(TAG, "appBatteryUsageStateDetect: " + e.getMessage());
            }

        }finally {
            // Runs on both the success and failure paths; a failure to close is only logged.
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.close();
                } catch (Exception e) {
                  LogUtil.logError(TAG, "appBatteryUsageStateDetect: e=" + e.getMessage());
                }
            }
        }

        // When no provider client is obtained, the list is empty, and result still receives an
        // empty error list.
        result.setErrors(errorList);
    }

    /**
     * Flags an app when its networking-control policy has any of bits 0 to 2 set, or when the
     * platform policy rejects metered background data for its uid. A failure for one app is logged
     * and the loop moves on to the next.
     */
    @SuppressLint("WrongConstant")
    public final void detectDataUsage(List<AppInfoItem> appInfoItems, Context context, DiagnosisResult result) {
        OplusNetworkingControlManager oplusNetworkingControlManager = OplusNetworkingControlManager.getOplusNetworkingControlManager();
        List<ErrorData> errorList = new ArrayList<>();
        for (AppInfoItem appInfoItem : appInfoItems) {
            if (appInfoItem == null) {
                continue;
            }
            String packageName = appInfoItem.getPkg();
            try {
                // The mask value is 7. For example, a policy of 2 gives 2 & 7 = 2, which is
                // nonzero, so the app is flagged.
                int mask = ((1 << 0) | (1 << 1) | (1 << 2));
                int uid = appInfoItem.getUid();
                int polictMask = oplusNetworkingControlManager.getUidPolicy(uid);
                // The || short-circuits, so the platform policy is read only when the mask test
                // gives zero.
                if ((polictMask & mask) != 0 ||
                        this.isMeteredBackgroundRejected(appInfoItem, context)) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(ABNORMAL_DATA_USAGE);
                    errorData.setRepairList(DATA_USAGE_NAME);
                    AppInfoData appInfoData = new AppInfoData(appInfoItem.getPkg(), appInfoItem.getUid(), appInfoItem.getAppName());
                    errorData.setErrorType(new Gson().toJson(appInfoData));
                    errorList.add(errorData);
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, "appDataUsageStateDetect: " + packageName + ", e:" + e.getMessage());
            }
        }
        result.setErrors(errorList);
    }

    /**
     * Reports nothing unless the global background data restriction is on. When it is on, each app
     * with a non-empty package is flagged if its uid policy lacks the bit with value 4.
     */
    public final void detectRestrictBackground(List<AppInfoItem> appInfoItems, Context context, DiagnosisResult result) {
        List<ErrorData> errorList = new ArrayList<>();
        if (this.networkPolicyManager == null) {
            this.networkPolicyManager = context.getSystemService(NetworkPolicyManager.class);
        }
        // With no policy manager, an empty error list is still written.
        if (this.networkPolicyManager == null) {
            result.setErrors(errorList);
            return;
        }

        // judge if global restrict background  is on
        if (!this.networkPolicyManager.getRestrictBackground()) {
            result.setErrors(errorList);
            return;
        }

        // report apps not allowed to use metered data in the background
        for (AppInfoItem appInfoItem : appInfoItems) {
            if (appInfoItem == null) {
                continue;
            }
            if (!TextUtils.isEmpty(appInfoItem.getPkg())) {
                // For example, policy 5 gives 5 & 4 = 4, so the app is not flagged; policy 1 gives
                // 0, so it is flagged.
                if ((this.networkPolicyManager.getUidPolicy(appInfoItem.getUid()) & 4) == 0) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(RESTRICT_BACKGROUND_USE_ON);
                    errorData.setRepairList(RESTRICT_BACKGROUND_USE_NAME);
                    AppInfoData appInfoData = new AppInfoData(appInfoItem.getPkg(), appInfoItem.getUid(), appInfoItem.getAppName());
                    errorData.setErrorType(new Gson().toJson(appInfoData));
                    errorList.add(errorData);
                }
            }
        }
        result.setErrors(errorList);
    }

    /**
     * Flags apps whose package is a key in the current user's hidden-apps map; the map's values
     * are not read.
     */
    public final void detectHiddenApps(List<AppInfoItem> appInfoItems, Context context, DiagnosisResult result) {
        final Map<String, Integer> hideAppInfos = OPlusAccessControlManager
                .getInstance()
                .getAccessControlAppsInfo(
                        "type_hide", OPlusAccessControlManager.USER_CURRENT);
        List<ErrorData> errorList = new ArrayList<>();
        for (AppInfoItem appInfoItem : appInfoItems) {
            if (appInfoItem == null) {
                continue;
            }

            if (TextUtils.isEmpty(appInfoItem.getPkg())) {
                continue;
            }
            String packageNames = appInfoItem.getPkg();
            // A null map means no app is flagged.
            if (hideAppInfos != null && hideAppInfos.containsKey(packageNames)) {
                ErrorData errorData = new ErrorData();
                errorData.setErrorNo(HIDDEN_APPS);
                errorData.setRepairList(HIDDEN_APPS_NAME);
                AppInfoData appInfoData = new AppInfoData(appInfoItem.getPkg(), appInfoItem.getUid(), appInfoItem.getAppName());
                errorData.setErrorType(new Gson().toJson(appInfoData));
                errorList.add(errorData);
            }
        }
        result.setErrors(errorList);
    }


    /**
     * Flags an app when its notifications are disabled or when its visibility value is -1.
     */
    public final void detectNotificationEnabled(List<AppInfoItem> appInfoItems, Context context, DiagnosisResult result) {
        OplusNotificationManager oplusNotificationManager = new OplusNotificationManager();
        List<ErrorData> errorList = new ArrayList<>();
        for (AppInfoItem appInfoItem : appInfoItems) {
            if (appInfoItem == null) {
                continue;
            }
            try {
                String packageName = appInfoItem.getPkg();
                int uid = appInfoItem.getUid();

                // Before init, notificationManager is null and this is false, so every app that
                // reaches this point is flagged.
                boolean isEnableNotification = notificationManager != null && notificationManager.areNotificationsEnabledForPackage(packageName, uid);
                // Only -1 counts as not visible; any other value passes.
                boolean isAppVisibility = oplusNotificationManager.getAppVisibility(packageName, uid) != -1;

                if (!isEnableNotification || !isAppVisibility) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(OPEN_NOTIFICATION);
                    errorData.setRepairList(APP_OPEN_NOTIFICATION_NAME);
                    AppInfoData appInfoData = new AppInfoData(appInfoItem.getPkg(), appInfoItem.getUid(), appInfoItem.getAppName());
                    errorData.setErrorType(new Gson().toJson(appInfoData));
                    errorList.add(errorData);
                }


            } catch (RemoteException e) {
                // The failing app is logged and left out of the list, and the loop continues.
                LogUtil.logError(TAG, "appNotificationEnableDetect:" + appInfoItem.getPkg() + ", e=" + e.getMessage());
            } catch (Exception e) {
                LogUtil.logError(TAG, "appNotificationEnableDetect:" + appInfoItem.getPkg() + ", e=" + e.getMessage());
            }
        }
        result.setErrors(errorList);
    }

    /**
     * Opens the app's notification settings screen. The result becomes FAILED when the screen
     * cannot be shown, and it is tracked before it is appended.
     */
    public final void repairNotificationEnabled(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        if (!ActivityUtils.showNotificationCenterAppInfoActivity(context, appInfoItem.getPkg(), appInfoItem.getUid())) {
            repairResult.setResult("FAILED");
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);

    }

    /**
     * Opens the power usage screen using the app's package and name.
     */
    public final void repairBatteryUsage(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        if (!ActivityUtils.startPowerUse(context, appInfoItem.getPkg(), appInfoItem.getAppName())) {
            repairResult.setResult("FAILED");
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);

    }


    /**
     * Opens the hidden-apps screen; the app item is not passed to it.
     */
    public final void repairHiddenApps(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        if (!ActivityUtils.showAppHideActivity(context)) {
            repairResult.setResult("FAILED");
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);

    }

    /**
     * Opens the same data usage screen that repairDataUsage uses, so both repair ids lead the user
     * to one place.
     */
    public final void repairRestrictBackground(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        if (!ActivityUtils.showDataUsageActivity(context, appInfoItem.getPkg(), appInfoItem.getUid())) {
            repairResult.setResult("FAILED");
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);

    }

    public final void repairDataUsage(Context context, String eventId, List<RepairResult> infos, AppInfoItem appInfoItem) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        if (!ActivityUtils.showDataUsageActivity(context, appInfoItem.getPkg(), appInfoItem.getUid())) {
            repairResult.setResult("FAILED");
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);
    }

    /**
     * Returns true when the uid policy has POLICY_REJECT_METERED_BACKGROUND set. Returns false
     * when no policy manager can be obtained.
     */
    public final boolean isMeteredBackgroundRejected(AppInfoItem appInfoItem, Context context) {
        if (this.networkPolicyManager == null) {
            this.networkPolicyManager = context.getSystemService(NetworkPolicyManager.class);
        }
        if (this.networkPolicyManager == null) {
            return false;
        }
        int policy = this.networkPolicyManager.getUidPolicy(appInfoItem.getUid());
        return (policy & NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND) != 0;
    }
}
