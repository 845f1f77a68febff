/*
 * Chooses the feature names the device reports, based on the current detect type. The remote and
 * field lists are built once at class load; the remote list includes log collection only when
 * JudgeUtils.isExpVersion is false, and anti-smuggling only when locking is supported. At call
 * time the field list gains LOG_COLLECTION_NEW if PackageManager resolves the log core service.
 * The remote list is returned in full either when COUIVersionUtil.c() meets OS_VERSION_CODE_13 or
 * when that service resolves with a name; otherwise only DIAGNOSIS is reported.
 */
package com.oplus.postmanservice.protocol.utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature lists supported per detect type
 */
public class Features {
    public static final String DIAGNOSIS = "diagnosis";

    public static final String FAULT_TREE = "fault_tree";

    public static final String LOG_COLLECTION = "log_collection";

    public static final String LOG_COLLECTION_NEW = "log_collection_new";

    public static final String DISPLAY_PROGRESS = "display_progress";

    public static final String DETECT_REPAIR = "detect_repair";

    public static final String DATA_CLEAR = "data_clear";

    public static final String DEVICE_CALIBRATION = "device_calibration";

    public static final String ESIM_CLEAR = "esim_clear";

    public static final String PREVENT_SMUGGLING = "prevent_smuggling";

    public static final String SUPPORT_LOG_CHANNEL = "support_log_channel";

    public static final String PACKAGE_LOG_CORE = "com.oplus.olc";

    private static final String ACTION_LOG_CORE_SERVICE = "com.oplus.olc.action.LOG_CORE_SERVICE";

    private static final String TAG = "Features";

    private static final int OS_VERSION_CODE_13 = 26;

    /**
     * Grows at runtime: once LOG_COLLECTION_NEW is added it stays, so later calls report it even
     * if the service can no longer be resolved.
     */
    private static final ArrayList<String> FIELD_FEATURES = new ArrayList<>();
    private static final ArrayList<String> REMOTE_FEATURES = new ArrayList<>();
    private static final String[] SELF_FEATURES
            = {DIAGNOSIS, DETECT_REPAIR};

    static {
        REMOTE_FEATURES.add(DIAGNOSIS);
        REMOTE_FEATURES.add(FAULT_TREE);
        REMOTE_FEATURES.add(DISPLAY_PROGRESS);
        // Checked only during class initialization, so later changes to either condition are not
        // reflected in REMOTE_FEATURES.
        if (!JudgeUtils.isExpVersion()) {
            REMOTE_FEATURES.add(LOG_COLLECTION);
        }
        if (JudgeUtils.isSupportLock()) {
            REMOTE_FEATURES.add(PREVENT_SMUGGLING);
        }
        FIELD_FEATURES.add(DIAGNOSIS);
        FIELD_FEATURES.add(LOG_COLLECTION);
        FIELD_FEATURES.add(DETECT_REPAIR);
        FIELD_FEATURES.add(DATA_CLEAR);
        FIELD_FEATURES.add(DEVICE_CALIBRATION);
        FIELD_FEATURES.add(FAULT_TREE);
        FIELD_FEATURES.add(ESIM_CLEAR);
        FIELD_FEATURES.add(SUPPORT_LOG_CHANNEL);
    }

    /**
     * get current features
     *
     * @return String[]
     */
    public static String[] getCurrentFeatures() {
        DetectTypeEnum currentDetectType = DetectFilter.getCurrentDetectType();
        switch (currentDetectType) {
            case FIELD_DIAGNOSIS:
                return getFieldFeatures();
            case REMOTE_DIAGNOSIS:
                return getRemoteFeatures();
            case SELF_DIAGNOSIS:
                // Returns the same array instance on every call, unlike the other branches, which
                // build new arrays.
                return SELF_FEATURES;
            default:
                Log.w(TAG, "undefined detect type " + currentDetectType);
                // Any other detect type falls back to diagnosis only.
                return new String[]{DIAGNOSIS};
        }
    }

    private static String[] getFieldFeatures() {
        List<ResolveInfo> resolveInfos = queryOlcLogService();
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Log.e(TAG, "found not log core service");
            return FIELD_FEATURES.toArray(new String[FIELD_FEATURES.size()]);
        }
        Log.d(TAG, ACTION_LOG_CORE_SERVICE + " is found, can use it to collect logs");
        // The contains check keeps repeated calls from adding the entry twice.
        if (!FIELD_FEATURES.contains(LOG_COLLECTION_NEW)) {
            FIELD_FEATURES.add(LOG_COLLECTION_NEW);
        }
        return FIELD_FEATURES.toArray(new String[FIELD_FEATURES.size()]);
    }

    private static String[] getRemoteFeatures() {
        // When this version check passes, the service lookup is skipped entirely.
        if (COUIVersionUtil.c() >= OS_VERSION_CODE_13) {
            return REMOTE_FEATURES.toArray(new String[REMOTE_FEATURES.size()]);
        }
        List<ResolveInfo> resolveInfos = queryOlcLogService();
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Log.e(TAG, "found not log core service");
            return new String[]{DIAGNOSIS};
        }
        // Only the first match is examined; a null serviceInfo or an empty class name reduces the
        // result to DIAGNOSIS.
        ServiceInfo serviceInfo = resolveInfos.get(0).serviceInfo;
        String name = "";
        if (serviceInfo != null) {
            name = serviceInfo.name;
        }
        Log.d(TAG, "query result size:" + resolveInfos.size() + ", name:" + name);
        if (TextUtils.isEmpty(name)) {
            return new String[]{DIAGNOSIS};
        }
        return REMOTE_FEATURES.toArray(new String[REMOTE_FEATURES.size()]);
    }

    private static List<ResolveInfo> queryOlcLogService() {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_LOG_CORE);
        intent.setAction(ACTION_LOG_CORE_SERVICE);
        // Setting both the package and the action limits matches to that package's service; an
        // empty list means it is not installed or not exported.
        return ContextUtils.getContext().getPackageManager().queryIntentServices(intent, 0);
    }
}
