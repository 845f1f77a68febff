/*
 * Decides which feature names the device reports for the current detection mode. A static block
 * fills the remote and field lists once at class load, using JudgeUtils checks to choose the
 * optional remote entries. getCurrentFeatures reads the mode from DetectFilter and returns the
 * self array, the remote list or the field list; any other mode gets DIAGNOSIS alone. The field
 * path, and the remote path on older OS versions, ask the package manager whether the log core
 * service exists. The field path appends LOG_COLLECTION_NEW the first time that service is found,
 * and it then stays in every later field result.
 */
package com.oplus.postmanservice.constants;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理各种检测方式所能执行的功能
 *
 */
public class Features {
    /**
     * 系统诊断
     */
    public static final String DIAGNOSIS = "diagnosis";
    /**
     * 数据擦除
     */
    public static final String DATA_CLEAR = "data_clear";
    /**
     * 设备校准
     */
    public static final String DEVICE_CALIBRATION = "device_calibration";
    private static final String TAG = "Features";
    /**
     * 日志收集
     */
    public static final String LOG_COLLECTION = "log_collection";
    public static final String PREVENT_SMUGGLING = "prevent_smuggling";
    public static final String PACKAGE_LOG_CORE = "com.oplus.olc";
    /**
     * 日志收集 (log core service)
     */
    public static final String LOG_COLLECTION_NEW = "log_collection_new";

    /**
     * 维修功能
     */
    public static final String DETECT_REPAIR = "detect_repair";

    /**
     * OS version code from which remote features are returned without querying the log core service
     */
    private static final int OS_VERSION_CODE_13 = 26;

    /**
     * Filled in the static block. FIELD_FEATURES can still grow in getFieldFeatures, while
     * REMOTE_FEATURES is only changed during class load.
     */
    private static final ArrayList<String> FIELD_FEATURES = new ArrayList<>();
    private static final ArrayList<String> REMOTE_FEATURES = new ArrayList<>();
    /**
     * Assigned once in the static block; getCurrentFeatures hands back this same array instance on
     * every self-diagnosis call.
     */
    private static final String[] SELF_FEATURES;
    /**
     * log core service
     */
    private static final String ACTION_LOG_CORE_SERVICE = "com.oplus.olc.action.LOG_CORE_SERVICE";


    static {
        // 远程检测功能
        REMOTE_FEATURES.add(DIAGNOSIS);
        // The remote list gets LOG_COLLECTION only when isExpVersion() is false, and
        // PREVENT_SMUGGLING only when isSupportLock() is true, so it holds one to three entries.
        if (!JudgeUtils.isExpVersion()) {
            REMOTE_FEATURES.add(LOG_COLLECTION);
        }
        if (JudgeUtils.isSupportLock()) {
            REMOTE_FEATURES.add(PREVENT_SMUGGLING);
        }

        // 质检检测功能
        FIELD_FEATURES.add(DIAGNOSIS);
        // The field list starts with these five entries in this order; LOG_COLLECTION_NEW can be
        // added later as a sixth.
        FIELD_FEATURES.add(LOG_COLLECTION);
        FIELD_FEATURES.add(DETECT_REPAIR);
        FIELD_FEATURES.add(DATA_CLEAR);
        FIELD_FEATURES.add(DEVICE_CALIBRATION);

        // 自检功能
        SELF_FEATURES = new String[]{DIAGNOSIS, DETECT_REPAIR};
    }

    /**
     * @return the current features
     */
    public static String[] getCurrentFeatures() {
        // type is used only for the warning log; the switch asks DetectFilter for the type a
        // second time.
        DetectTypeEnum type = DetectFilter.getInstance().getCurrentDetectType();
        switch (DetectFilter.getInstance().getCurrentDetectType()) {
            case SELF_DIAGNOSIS:
                return SELF_FEATURES;

            case REMOTE_DIAGNOSIS:
                return getRemoteFeatures();

            case FIELD_DIAGNOSIS:
                return getFieldFeatures();

            // IDLE_DIAGNOSIS lands here and gets only DIAGNOSIS. DetectTypeEnum.from also maps
            // unknown ordinals to IDLE_DIAGNOSIS.
            default:
                Log.w(TAG, "undefined detect type " + type);
                return new String[]{DIAGNOSIS};
        }
    }

    private static String[] getRemoteFeatures() {
        String[] items;
        // At version code 26 or higher, the full remote list is returned without a package query.
        // Below that, the list is returned only if the log core service resolves with a non-empty
        // service name; otherwise the result is DIAGNOSIS alone.
        if (COUIVersionUtil.c() >= OS_VERSION_CODE_13) {
            items = new String[REMOTE_FEATURES.size()];
            REMOTE_FEATURES.toArray(items);
            return items;
        } else {
            List<ResolveInfo> resolveInfos = queryOlcLogService();
            if ((resolveInfos == null) || resolveInfos.isEmpty()) {
                Log.e(TAG, "found not log core service");
                return new String[]{DIAGNOSIS};
            } else {
                String serviceName = "";
                // Only the first match is checked. A null serviceInfo leaves serviceName empty,
                // which leads to the DIAGNOSIS-only result.
                ResolveInfo resolveInfo = resolveInfos.get(0);
                if (resolveInfo.serviceInfo != null) {
                    serviceName = resolveInfo.serviceInfo.name;
                }
                Log.d(TAG, "query result size:" + resolveInfos.size() + ", name:" + serviceName);
                if (TextUtils.isEmpty(serviceName)) {
                    return new String[]{DIAGNOSIS};
                }
                // Copies the list into a new array, so a caller changing the result does not
                // change REMOTE_FEATURES.
                items = new String[REMOTE_FEATURES.size()];
                REMOTE_FEATURES.toArray(items);
                return items;
            }
        }
    }

    private static String[] getFieldFeatures() {
        List<ResolveInfo> resolveInfos = queryOlcLogService();
        // Without the service the field list is still returned in full, while the remote path
        // falls back to DIAGNOSIS only.
        if ((resolveInfos == null) || resolveInfos.isEmpty()) {
            Log.e(TAG, "found not log core service");
            String[] item = new String[FIELD_FEATURES.size()];
            FIELD_FEATURES.toArray(item);
            return item;
        } else {
            Log.d(TAG, "com.oplus.olc.action.LOG_CORE_SERVICE is found, " + "can use it to collect logs");
            // The contains check stops LOG_COLLECTION_NEW from being added twice over repeated
            // calls; nothing ever removes it once added.
            if (!FIELD_FEATURES.contains(LOG_COLLECTION_NEW)) {
                FIELD_FEATURES.add(LOG_COLLECTION_NEW);
            }
            String[] item = new String[FIELD_FEATURES.size()];
            FIELD_FEATURES.toArray(item);
            return item;
        }
    }

    private static List<ResolveInfo> queryOlcLogService() {
        Intent intent = new Intent();
        // Setting the package limits matches to services in the log core package that declare the
        // action; flags 0 requests no extra match options.
        intent.setPackage(PACKAGE_LOG_CORE);
        intent.setAction(ACTION_LOG_CORE_SERVICE);
        return PostmanApplication.getAppContext().getPackageManager().queryIntentServices(intent, 0);
    }
}
