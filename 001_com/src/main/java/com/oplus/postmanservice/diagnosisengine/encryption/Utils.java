/*
 * Shared helpers for the app lock and app hide detectors. hasSettingsPassword checks a settings
 * content provider, and startCheckPrivacyPwd launches the confirmation activity. getDiagnosisData
 * reads whether lock or hide is enabled from the access-control manager, gathers the protected
 * apps' labels through getParams and getAppName, and builds a result "5" entry with an on or off
 * suggestion code. getDiagnosisFailedData builds the abnormal entry used when confirmation fails.
 */
package com.oplus.postmanservice.diagnosisengine.encryption;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.oplus.app.OPlusAccessControlManager;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Utils {
    // App加密 App隐藏
    public static final String LOCK_TYPE = "App_lock";
    public static final String HIDE_TYPE = "App_hide";

    //关闭加密后给出的后台下发的代码
    private static final String SUGGESTION_OFF_CODE = "t10";

    /**
     * Every successful switch detection uses "5", whether the feature is on or off.
     */
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    /**
     * A failed detection reuses the protocol's abnormal code.
     */
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    // 需隐私空间密码检测功能开关，点击跳转后(到设置输入隐私空间密码)，当检测失败(1.没有设置密码，2.没有密码)的后台下发的代码
    private static final String SWITCH_DETECTION_ERROR_ON_FAIL = "t6";

    private static final String TAG = "AppEncrypt";

    // 获取加密应用列表,参数为隐私空间下项目名称
    public static String[] getParams(boolean isEnabled, String which) {
        String itemName = "type_encrypt_ignore_enable";
        if (HIDE_TYPE.equals(which)) {
            itemName = "type_hide_ignore_enable";
        }
        ArrayList<String> appList = new ArrayList<>();
        if (isEnabled) {
            // 注： key是包名，value为位置（正数为所在屏幕第n个位置，0为主桌面,“-1”为其他空间)
            Map<String, Integer> map = OPlusAccessControlManager
                    .getInstance().getAccessControlAppsInfo(itemName, OPlusAccessControlManager.USER_CURRENT);
            appList = getAppName(map, appList);
            // A second lookup passes 999 where USER_CURRENT went before and appends to the same
            // list, so a package returned by both lookups contributes its label twice.
            map = OPlusAccessControlManager
                    .getInstance().getAccessControlAppsInfo(itemName, 999);
            appList = getAppName(map, appList);
        }
        return new String[]{StringUtils.join(appList, "、")};
    }

    /**
     * Appends to and returns the list it is given; a null or empty map leaves the list unchanged.
     * Packages the package manager cannot find are logged and skipped.
     */
    public static ArrayList<String> getAppName(Map<String, Integer> map, ArrayList<String> appList) {
        PackageManager packageManager = PostmanApplication.getAppContext().getPackageManager();
        if (map != null && map.size() > 0) {
            Set<String> packageNameSet = map.keySet();
            for (String packageName : packageNameSet) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    String applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);
                    appList.add(applicationLabel);
                } catch (PackageManager.NameNotFoundException exception) {
                    Log.e(TAG, "error getAppName: " + exception);
                }
            }
        }
        return appList;
    }

    // 判断是否设置隐私空间密码
    public static boolean hasSettingsPassword() {
        // Reads the first column of the first row as an integer, and only a value above 0 counts
        // as a password. A null cursor, no rows or any exception gives false. The cursor is closed
        // in finally on every path.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://oplus.provider.settings.PrivacyStateProvider"), "state_result");
        Cursor query = null;
        boolean hasPassword = false;
        try {
            query = PostmanApplication.getAppContext().getContentResolver().query(uri, null, null, null, null);
            if (query != null && query.moveToNext()) {
                int columnIndex = query.getInt(0);
                if (columnIndex > 0) {
                    // 有设置密码
                    hasPassword = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return hasPassword;
    }

    /**
     * The on code comes from the caller, and the off case always uses "t10". The parameters always
     * hold the joined app labels.
     */
    public static DiagnosisData getDiagnosisData(String itemNo, String which, String SUGGESTION_ON_CODE) {
        String itemName = "type_encrypt";
        if (HIDE_TYPE.equals(which)) {
            itemName = "type_hide";
        }
        boolean isEnabled = OPlusAccessControlManager
                .getInstance().getAccessControlEnabled(itemName, OPlusAccessControlManager.USER_CURRENT);
        String[] params = getParams(isEnabled, which);
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);
        errorData.setErrorNo(isEnabled ? SUGGESTION_ON_CODE : SUGGESTION_OFF_CODE);
        errorData.setParams(params);
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }

    public static DiagnosisData getDiagnosisFailedData(String itemNo) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        // The failure entry carries an empty parameter array.
        String[] params = new String[]{};
        errorData.setParams(params);
        errorData.setErrorNo(SWITCH_DETECTION_ERROR_ON_FAIL);
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }

    public static void startCheckPrivacyPwd() {
        Intent intent = new Intent();
        intent.setClass(PostmanApplication.getAppContext(), CheckPrivacyPwdActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PostmanApplication.getAppContext().startActivity(intent);
    }

}
