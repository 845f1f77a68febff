/*
 * Flags a possibly rooted or insecure build by looking for an su binary in fixed system paths or
 * by reading ro.secure. It merges a root error into a DiagnosisData that other detectors may
 * already have filled.
 */
package com.oplus.postmanservice.stability.background.detect;

import android.util.Log;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetectRoot {

    private static final String TAG = DetectRoot.class.getSimpleName();

    /**
     * A null diagnosisData is ignored. When no errors exist yet, a new list is set and the result
     * becomes ABNORMAL; when errors exist, the root error is appended and the result keeps
     * whatever value was set earlier.
     */
    public static void detect( DiagnosisData diagnosisData) {
        if (hasSuBinary() || isInsecure()) {
            Log.d(TAG, "detect: device may be root");
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t01011101");
            List<ErrorData> errors;
            if(diagnosisData != null){
                if(diagnosisData.getErrors() == null || diagnosisData.getErrors().isEmpty()) {
                    errors = new ArrayList<>();
                    errors.add(errorData);
                    diagnosisData.setErrors(errors);
                    diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                } else {
                    diagnosisData.getErrors().add(errorData);
                }
            }
        }
    }

    /**
     * 检查是否以"insecure"方式编译
     *
     * @return 是否以"insecure"方式编译
     */
    private static boolean isInsecure() {
        // An unset property defaults to 1, so only an explicit 0 counts as insecure.
        return SystemProperties.getInt("ro.secure", 1) == 0;
    }

    /**
     * 检查是否存在su程序，判断设备是否被Root
     *
     * @return 是否Root
     */
    private static boolean hasSuBinary() {
        String[] suPaths = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/system/sbin/su",
                "/vendor/bin/su"
        };

        // Stops at the first existing path.
        for (String path : suPaths) {
            File file = new File(path);
            if (file.exists()) {
                Log.d(TAG, "isDeviceRooted: path=" + path + " is exists");
                return true;
            }
        }

        return false;
    }
}
