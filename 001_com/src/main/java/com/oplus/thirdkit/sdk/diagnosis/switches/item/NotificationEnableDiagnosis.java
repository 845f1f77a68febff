/*
 * Finds third-party launcher apps whose notifications are turned off, and turns them back on
 * through the notification manager binder. init scans launcher activities and keeps apps that are
 * not system or Oplus apps and are not on the ignore resource. Each kept app must also have
 * notifications off, request POST_NOTIFICATIONS and target O or later; the kept apps go into the
 * static pendingItems. detect sorts that same list in place by recent apps and reports the labels.
 * repair walks the list, enabling each package, raising its default channel, and then reading the
 * package state back.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.Manifest;
import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NotificationEnableDiagnosis implements BaseDiagnosis {
    private static final String TAG = "NotificationDiagnosis";
    /**
     * Resolved once when the class loads. isItemSupport reports only whether this lookup produced
     * a binder.
     */
    public static final INotificationManager notificationService = INotificationManager.Stub.asInterface(ServiceManager.getService(Context.NOTIFICATION_SERVICE));
    /**
     * Filled by init. detect reorders it in place and repair iterates it, so both see the same
     * entries.
     */
    public static final List<Item> pendingItems = new LinkedList<>();
    /**
     * Recently launched apps, captured only when the constructor runs. detect uses them as the
     * sort ranking.
     */
    public static final List<String> excludedList = new LinkedList<>();
    /**
     * Refilled from the notification_ignore_list resource on every initAppsList call. Packages in
     * it are never reported.
     */
    public static final List<String> ignoreList = new LinkedList<>();
    public static NotificationEnableDiagnosis instance;
    /**
     * Error number reported when at least one app is pending.
     */
    public String errorNo = "t17010102";

    public NotificationEnableDiagnosis(Context context) {
        if (context != null) {
            excludedList.clear();
            excludedList.addAll(DiagnosisUtil.getRecentlyLaunchedApps(context));
        }
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance.
     */
    public static synchronized NotificationEnableDiagnosis getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationEnableDiagnosis(context);
        }
        return instance;
    }

    // The package manager is not used; the lookup goes through the plugin runtime's redirect.
    public static PackageInfo loadPackageInfo(PackageManager manager, String pkg, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getPackageInfo(NotificationEnableDiagnosis.class.getClassLoader(), pkg, flags);
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        return notificationService != null;
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            pendingItems.clear();
            pendingItems.addAll(initAppsList(context));
        }
    }

    @Override
    public void repair(Context context, String itemId, List resultList) {
        RepairResult result = new RepairResult(itemId, "SUCCESS");
        // An empty pending list makes no binder calls and leaves the result at SUCCESS.
        if (!pendingItems.isEmpty()) {
            boolean startFailed = false;
            // Iterates the list built by init, in the order detect last sorted it. A
            // RemoteException for one item is logged and marks the result failed, and the loop
            // moves to the next item.
            for (Item item : pendingItems) {
                try {
                    notificationService.setNotificationsEnabledForPackage(item.packageName, item.uid, true);
                    // restore the importance of the default channel
                    NotificationChannel channel = getNotificationChannel(
                            notificationService, item.packageName, item.uid,
                            NotificationChannel.DEFAULT_CHANNEL_ID, null);
                    // Null when getNotificationChannel caught an exception or the service returned
                    // no channel. In that case only the package switch is changed.
                    if (channel != null) {
                        // enabled=true picks HIGH or DEFAULT importance from the banner flag.
                        // preserveFields=true sends the changed channel back to the service.
                        applyChannelSettings(notificationService, item.packageName, item.uid, channel, true, true);
                    }
                    // Success is judged only by reading back the package switch. A failed channel
                    // update is logged but does not affect the result.
                    boolean repairResult = notificationService.areNotificationsEnabledForPackage(item.packageName, item.uid);
                    if (!repairResult) {
                        startFailed = true;
                    }
                    LogUtil.logDebug(TAG, "repair: " + item.packageName);
                } catch (RemoteException e) {
                    LogUtil.logError(TAG, "startRepair has error = " + e.getMessage());
                    startFailed = true;
                }
            }
            if (startFailed) {
                result.setResult("FAILED");
            }
        }
        OplusTrackHelper.getInstance().trackRepair(itemId, result);
        resultList.add(result);
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult result) {
        ErrorData error = new ErrorData("t2");
        if (isItemSupport(context, itemId)) {
            error.setErrorNo("t7");
            // This is the same list object as pendingItems, not a copy, so the sort also changes
            // the order that repair iterates.
            List<Item> tempList = pendingItems;
            DiagnosisUtil.sortItemsByRank(tempList, excludedList);
            // The result codes are "t2" when the binder is missing, "t7" when nothing is pending,
            // and errorNo with the joined labels and repair list "1701" otherwise.
            if (!tempList.isEmpty()) {
                StringBuilder appendLabel = new StringBuilder();
                boolean addSeparator = false;
                for (Item item : tempList) {
                    if (addSeparator) appendLabel.append("、");
                    appendLabel.append(item.label);
                    LogUtil.logDebug(TAG, "detect: " + item.packageName);
                    addSeparator = true;
                }
                error.setErrorNo(errorNo);
                error.setParams(new String[]{appendLabel.toString()});
                error.setRepairList("1701");
            }
        }
        OplusTrackHelper.getInstance().trackDetect(itemId, error);
        result.setErrors(Collections.singletonList(error));
    }


    public final List<Item> initAppsList(Context context) {
        List<Item> appsList = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        // The loop does not skip packages already seen, so each returned launcher entry is checked
        // on its own.
        List<ResolveInfo> activities = DiagnosisUtil.getLauncherActivities(context, pm);
        ignoreList.clear();
        ignoreList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.notification_ignore_list)));
        for (ResolveInfo ri : activities) {
            String pkg = ri.activityInfo.applicationInfo.packageName;
            if (DiagnosisUtil.isSystemOrOplusApp(ri.activityInfo.applicationInfo)) {
                LogUtil.logDebug(TAG, "initAppsList: isSystemApp : " + pkg);
                continue;
            }

            if (ignoreList.contains(pkg)) {
                LogUtil.logDebug(TAG, "initAppsList: ignore pkg : " + pkg);
                continue;
            }

            int uid = ri.activityInfo.applicationInfo.uid;
            boolean enabled;

            // A binder failure for one package drops only that package and the scan goes on.
            try {
                enabled = notificationService.areNotificationsEnabledForPackage(pkg, uid);
            } catch (RemoteException e) {
                LogUtil.logError(TAG, "getAppsSwitchClosed error: " + e.getMessage());
                continue;
            }
            // Apps whose notifications are already on are not candidates.
            if (enabled) {
                continue;
            }

            // add switch list
            if (hasNotificationPermission(context, pkg) &&
                    DiagnosisUtil.getAppTargetSdkVersion(context, pkg) >= Build.VERSION_CODES.O) {
                String label = DiagnosisUtil.getAppLabel(context, ri);
                appsList.add(new Item(pkg, label, uid));
                LogUtil.logDebug(TAG, "initAppsList: enabled " + pkg);
            }
        }
        return appsList;
    }

    /**
     * False when the package info is null, the package is unknown, or no permission matches.
     */
    public final boolean hasNotificationPermission(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed so that requestedPermissions is filled. The lookup goes
            // through loadPackageInfo.
            PackageInfo info = loadPackageInfo(pm, pkg, PackageManager.GET_PERMISSIONS);
            if (info != null) {
                String[] permissions = info.requestedPermissions;
                LogUtil.logDebug(TAG, "permissions = " + Arrays.toString(permissions));
                // requestedPermissions can be null for an app that requests nothing.
                // containsPermission then returns false.
                return containsPermission(permissions, Manifest.permission.POST_NOTIFICATIONS);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "hasNotificationPermission not found: " + pkg);
            return false;
        }
        return false;
    }

    public final boolean containsPermission(String[] permissions, String targetPermission) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Matches by substring, not equality: any requested permission string that contains
            // the target text counts.
            if (permission.contains(targetPermission)) {
                return true;
            }
        }
        return false;
    }

    public final NotificationChannel getNotificationChannel(INotificationManager noMan,
                                                       String pkg, int uid, String channelId, String conversationId) {
        try {
            // SecurityException and RemoteException both become a null result, which callers treat
            // as "no channel".
            return noMan.getNotificationChannelForPackage(pkg, uid, channelId, conversationId, false);
        } catch (SecurityException | RemoteException e) {
            LogUtil.logError(TAG, "getChannel e:" + e.getMessage());
            return null;
        }
    }

    public final void applyChannelSettings(INotificationManager noMan, String pkg, int uid, NotificationChannel channel,
                                      boolean enabled, boolean preserveFields) {
        if (channel != null) {
            // Enabled means HIGH when banners are allowed and DEFAULT otherwise. Disabled means
            // NONE.
            channel.setImportance(enabled
                    ? (isBannerAllowed(channel)
                    ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_DEFAULT)
                    : NotificationManager.IMPORTANCE_NONE);
            // Marks importance as user-locked on the channel before it is sent.
            channel.lockFields(NotificationChannel.USER_LOCKED_IMPORTANCE);
        }
        // Without preserveFields the importance change stays on the local object and never reaches
        // the service.
        if (preserveFields) {
            updateNotificationChannel(noMan, pkg, uid, channel);
        }
    }

    public final boolean isBannerAllowed(NotificationChannel channel) {
        boolean isAllowed = false;
        if (channel != null) {
            // The result is unboxed to boolean, so reflectCall must hand back a Boolean.
            // Boolean.FALSE is passed along with the method and field names.
            isAllowed = (boolean) DiagnosisUtil.reflectCall(channel,
                    "canShowBanner", "mOplusNotificationChannelExt",
                    Boolean.FALSE, null, null);
        }
        return isAllowed;
    }

    public final void updateNotificationChannel(INotificationManager noMan, String pkg, int uid, NotificationChannel channel) {
        try {
            // A RemoteException is logged and swallowed, so callers cannot tell that the update
            // failed.
            noMan.updateNotificationChannelForPackage(pkg, uid, channel);
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "Error calling NoMan" + e.getMessage());
        }
    }

    /**
     * This is a non-static inner class, so each Item keeps a reference to its enclosing diagnosis
     * instance.
     */
    public class Item {
        public String packageName;
        public String label;
        public int uid;

        public Item(String packageName, String label, int uid) {
            this.packageName = packageName;
            this.label = label;
            this.uid = uid;
        }
    }
}
