/*
 * Reads the board hardware version number from a proc file and grades it against a threshold that
 * depends on the platform and the vendor SDK level. detect combines readHardwareVersion, the
 * vendor SDK system property and the MTK platform check, then writes a one-error diagnosis whose
 * parameter is the version read. Values below the threshold give a REFERENCE result with error
 * "t01010401"; other values stay NORMAL with the pass code. The instance is a holder-class
 * singleton that stores the application context in a static field.
 */
package com.oplus.postmanservice.stability.background.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DetectHardwareVersion {

    private static final String TAG = DetectHardwareVersion.class.getSimpleName();

    private final ContentResolver contentResolver;

    private static Context context;

    private DetectHardwareVersion() {
        context = ContextUtils.getContext();
        contentResolver = context.getContentResolver();
    }

    public static DetectHardwareVersion getInstance() {
        return SingleInstance.getInstance();
    }


    public void detect(String itemNo, DiagnosisData diagnosisData) {
        Log.d(TAG, "detect start");
        int hwVersion = readHardwareVersion();
        // A missing property counts as 35, which sends every device to the else branch with
        // threshold 40.
        int vendorSdk = SystemProperties.getInt("ro.vendor.build.version.sdk", 35);
        String result = DiagnosisResult.NORMAL.getCode();
        Boolean isMTK = DeviceInfoUtils.isMtkPlatform();
        String errorNo;
        // Example: an MTK device at vendor SDK 33 with version 12 passes, while the same version
        // on any other device, or on MTK above SDK 33, is flagged because the threshold there is
        // 40. Negative versions pass in both branches.
        if (vendorSdk <= 33 && isMTK) {
            if (hwVersion >= 0 && hwVersion < 10) {
                Log.d(TAG, "detect: mtk device may be non-MP hardware version.");
                result = DiagnosisResult.REFERENCE.getCode();
                errorNo = "t01010401";
            }else{
                errorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE;
            }
        }else{
            if (hwVersion >= 0 && hwVersion < 40) {
                Log.d(TAG, "detect: device may be non-MP hardware version.");
                result = DiagnosisResult.REFERENCE.getCode();
                errorNo = "t01010401";
            }else{
                errorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE;
            }
        }
        Log.d(TAG, "Hardware Version: " + hwVersion + " vendorSdk: "+ vendorSdk + " isMTK: " + isMTK);

        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(result);
        List<ErrorData> errors = new ArrayList<>();
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        errorData.setParams(new String[]{String.valueOf(hwVersion)});
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    private int readHardwareVersion() {
        // The default 0x36, which is 54, is at or above both thresholds, so a missing file, an
        // empty first line or unparsable text yields a pass.
        int pcbVersion = 0x36;
        File pcbVersionFile = new File("/proc/oplusVersion/pcbVersion");
        if (pcbVersionFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(pcbVersionFile))) {
                String hwVersionStr = reader.readLine();
                if (hwVersionStr != null) {
                    pcbVersion = Integer.parseInt(hwVersionStr.trim());
                }
            } catch (Exception exp) {
                Log.d(TAG, "getHwVersion exception: " + exp.getMessage());
            }
        }

        return pcbVersion;
    }

    private static class SingleInstance {

        private static DetectHardwareVersion instance = new DetectHardwareVersion();

        public static DetectHardwareVersion getInstance() {
            return instance;
        }
    }

}
