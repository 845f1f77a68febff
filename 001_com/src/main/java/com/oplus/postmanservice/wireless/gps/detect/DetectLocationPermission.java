/*
 * Reports apps that still lack any location permission after a permission failure was logged.
 * detect fetches a PackageManager into mPm and parses each stamp event's log map. For each event
 * with the matching id, buildPermissionLog splits its "permFail" field into package names and
 * re-checks each package's background, coarse and fine location permissions. It stores the label
 * of each package that has none of them in mFailureEvent. buriedLogCheck and getChartData then
 * read that shared list to set REFERENCE with an error code and an app-name chart, or NORMAL when
 * the list is empty.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectLocationPermission extends StampDetectBase {
    private static final String TAG = "DetectLocationPermission";

    private static final String EVENT_ID = "060101";

    private static final String REFERENCE_ENTRY_CODE = "06010402";

    private static final String CHART_ID = "060104";

    /**
     * The cap is checked after each whole event, so one event with many packages can push the list
     * past 200 before the loop stops.
     */
    private static final int MAX_APP_SIZE = 200;

    /**
     * Holds app labels without duplicates; a package name is stored instead when its label cannot
     * be resolved.
     */
    private List<String> mFailureEvent = new ArrayList<>();

    private PackageManager mPm;

    /**
     * Reads only the "permFail" key; a null event or an empty or null map adds nothing.
     */
    private void buildPermissionLog(StampEvent event, Map<String, String> logMap) {
        if (event == null) {
            Log.e(TAG, "build log, event is null!");
            return;
        }
        if (logMap == null || logMap.isEmpty()) {
            Log.e(TAG, "build log, event is invalid!");
            return;
        }

        String permFail = logMap.get("permFail");
        if (TextUtils.isEmpty(permFail)) {
            return;
        }
        // The pipe is escaped because split takes a regex; for example "a|b||c" gives four parts
        // and the empty one is skipped, while "||" gives zero parts and returns here.
        String[] packages = permFail.split("\\|");
        if (packages.length < 1) {
            return;
        }
        for (String pkg : packages) {
            // The duplicate check compares the package name with stored strings, which are labels,
            // so it only matches when a label fell back to its package name.
            if (TextUtils.isEmpty(pkg) || mFailureEvent.contains(pkg)) {
                continue;
            }
            /* check current permission again */
            if (isLocationPermissionGranted(pkg)) {
                continue;
            }
            String label = getAPPLabelName(pkg);
            // Two packages sharing one label are recorded once.
            if (!TextUtils.isEmpty(label) && !mFailureEvent.contains(label)) {
                mFailureEvent.add(label);
            }
        }
    }

    /*
     * get application label
     */
    private String getAPPLabelName(String mPackageName) {
        // Without a PackageManager the package name itself stands in for the label.
        if (mPm == null) {
            Log.e(TAG, "get label failed, pm is null");
            return mPackageName;
        }
        String mPackageLabelName = mPackageName;
        try {
            // Called with flags 0; if the package is not found the exception is logged and the
            // package name is returned.
            ApplicationInfo mApplicationInfo = getApplicationInfo_shadow(mPm, mPackageName, 0);
            if (mApplicationInfo != null) {
                mPackageLabelName = mPm.getApplicationLabel(mApplicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "get app label failed: " + exception);
        }
        return mPackageLabelName;
    }

    // resolved through the plugin runtime's class loader, the passed manager is not used
    public static ApplicationInfo getApplicationInfo_shadow(PackageManager manager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getApplicationInfo(
                DetectLocationPermission.class.getClassLoader(), packageName, flags);
    }

    /**
     * Returns null rather than "[]" for an empty list, so detect adds no chart; otherwise yields a
     * JSON array of {"appName": label} objects in insertion order.
     */
    private String getChartData() {
        if (mFailureEvent == null || mFailureEvent.isEmpty()) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();
        for (String value : mFailureEvent) {
            JsonObject itemValue = new JsonObject();
            itemValue.addProperty("appName", value);
            jsonArray.add(itemValue);
        }
        return jsonArray.toString();
    }

    /**
     * A missing PackageManager counts as granted, so no package is recorded when the manager could
     * not be obtained.
     */
    private boolean isLocationPermissionGranted(String mPackage) {
        if (mPm == null) {
            Log.e(TAG, "check permission failed, pm is null");
            return true;
        }
        // any granted location permission counts
        if (mPm.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, mPackage) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (mPm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mPackage) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return mPm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mPackage) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any recorded app makes the result REFERENCE; an empty list gives NORMAL.
     */
    public DiagnosisResult buriedLogCheck() {
        if (mFailureEvent == null) {
            Log.e(TAG, "failure event is null!");
            return DiagnosisResult.NORMAL;
        }

        Log.d(TAG, "log size " + mFailureEvent.size());
        if (!mFailureEvent.isEmpty()) {
            return DiagnosisResult.REFERENCE;
        } else {
            return DiagnosisResult.NORMAL;
        }
    }

    @Override
    public void detect(List<StampEvent> list, DiagnosisData diagData) {
        Log.d(TAG, "start location permission exception detect");
        // An empty event list ends with NORMAL before the PackageManager is fetched, with no chart
        // and no error entry.
        if (list.isEmpty()) {
            Log.e(TAG, "No record event");
            setDiagnosisResult(diagData, DiagnosisResult.NORMAL);
            return;
        }

        // A null manager is only logged; the permission and label helpers handle null themselves.
        mPm = ContextUtils.getContext().getPackageManager();
        if (mPm == null) {
            Log.e(TAG, "get pm failed");
        }

        for (StampEvent event : list) {
            // The log map is parsed before the event id filter, so events with other ids still go
            // through JSON parsing.
            Map<String, String> logMap =
                    new Gson().fromJson(event.getLogMap(),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
            if (logMap == null) {
                Log.e(TAG, "log map is null");
                continue;
            }
            if (!EVENT_ID.equals(event.getEventId())) {
                continue;
            }
            buildPermissionLog(event, logMap);
            if (mFailureEvent.size() > MAX_APP_SIZE) {
                Log.e(TAG, "package count reaches to max " + MAX_APP_SIZE);
                break;
            }
        }

        DiagnosisResult res = buriedLogCheck();
        Log.d(TAG, "set result " + res);
        setDiagnosisResult(diagData, res);
        String jsonData = getChartData();
        if (!TextUtils.isEmpty(jsonData)) {
            addChartData(diagData.getCharts(), CHART_ID, jsonData);
        }
        // The reference error code is added only for a non-NORMAL result, which here means at
        // least one app was recorded.
        if (res != DiagnosisResult.NORMAL) {
            addErrorData(diagData.getErrors(), REFERENCE_ENTRY_CODE);
        }
    }
}
