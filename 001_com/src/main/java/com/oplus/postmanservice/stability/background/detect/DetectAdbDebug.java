/*
 * Checks whether developer options, ADB over USB or ADB over Wi-Fi are switched on, and writes a
 * single-error diagnosis into the caller's DiagnosisData. The instance comes from a holder-class
 * singleton whose constructor stores the application context in a static field and keeps its
 * content resolver. createRepairInfo reads its strings through that static context, so it relies
 * on the singleton having been built, which detect being an instance method ensures. Each setting
 * is read from Settings.Global, with 0 as the default when it is unset.
 */
package com.oplus.postmanservice.stability.background.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.stability.R;

import java.util.ArrayList;
import java.util.List;

public class DetectAdbDebug {

    private static final String TAG = DetectAdbDebug.class.getSimpleName();

    private final ContentResolver contentResolver;

    private static Context context;

    private DetectAdbDebug() {
        context = ContextUtils.getContext();
        contentResolver = context.getContentResolver();
    }

    public static DetectAdbDebug getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * Any one of the three switches marks the item abnormal; with all three off the result is
     * NORMAL, with error number "t1" and no repair info.
     */
    public void detect(String itemNo, DiagnosisData diagnosisData) {
        List<ErrorData> errors = new ArrayList<>();
        String result = DiagnosisResult.NORMAL.getCode();
        String errorNo = "t1";
        boolean abnormal = false;
        if (isDevelopmentSettingsEnabled() || isAdbEnabled() || isAdbWifiEnabled()) {
            Log.d(TAG, "detect: usb debuggalbe may be open");
            abnormal = true;
            result = DiagnosisResult.ABNORMAL.getCode();
            errorNo = "t01011001";
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(result);
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        // Only the abnormal case gets repair list "0102" and a manual repair entry whose texts
        // come from string resources.
        if (abnormal) {
            errorData.setRepairList("0102");
            String repairId = errorData.getRepairList();
            Log.d(TAG, "detect: repairId =" + repairId);

            RepairInfo repairInfo = createRepairInfo(repairId);
            errorData.addRepairInfo(repairInfo);
        }
        // The ADB settings are read again here, so developer options alone yield an abnormal error
        // without any parameter, while either ADB switch adds "adb debug is open".
        if (isAdbEnabled() || isAdbWifiEnabled()) {
            errorData.getParams().add("adb debug is open");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    private static RepairInfo createRepairInfo(String repairId) {
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.setRepairNo(repairId);
        repairInfo.setRepairType(1);
        repairInfo.setAuto(false);
        repairInfo.setRepairName(context
                .getString(R.string.disable_developer_debugging));
        repairInfo.setRepairDes(context.getString(R.string.disable_developer_debugging_note));
        String labelStr = context.getString(com.oplus.postmanservice.detectrepair.common.R.string.disable);
        repairInfo.setActionLabel(labelStr);
        return repairInfo;
    }

    /**
     * 开发者模式是否开启
     */
    private boolean isDevelopmentSettingsEnabled() {
        return Settings.Global.getInt(contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    private boolean isAdbEnabled() {
        return Settings.Global.getInt(contentResolver,
                Settings.Global.ADB_ENABLED, 0) != 0;
    }

    private boolean isAdbWifiEnabled() {
        return Settings.Global.getInt(contentResolver,
                "adb_wifi_enabled", 0) != 0;
    }

    /**
     * 单例获取器。
     */
    private static class SingleInstance {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static DetectAdbDebug instance = new DetectAdbDebug();

        /**
         * 获取单例实例。
         *
         * @return 单例实例
         */
        public static DetectAdbDebug getInstance() {
            return instance;
        }
    }
}
