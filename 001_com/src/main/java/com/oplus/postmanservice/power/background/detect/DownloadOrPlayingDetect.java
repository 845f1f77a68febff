package com.oplus.postmanservice.power.background.detect;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.List;

public class DownloadOrPlayingDetect {
    public static final String tag = DownloadOrPlayingDetect.class.getSimpleName();

    /**
     * Holds the shared instance, which is created on the first getInstance call.
     */
    public static class SingleInstance {
        public static DownloadOrPlayingDetect Instance = new DownloadOrPlayingDetect();

        public static DownloadOrPlayingDetect getInstance() {
            return Instance;
        }
    }

    public static DownloadOrPlayingDetect getInstance() {
        return SingleInstance.getInstance();
    }

    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        boolean queryRet = false;
        boolean isEnable = false;
        ContentProviderClient client = null;
        try {
            Uri uri = UriConverter.parse("content://mk_ex");
            // An unstable client is acquired, so a crashing provider surfaces as an exception.
            // That exception, a null client and a null Bundle all end in the catch block and leave
            // queryRet false.
            client = ContextUtils.getContext().getContentResolver().acquireUnstableContentProviderClient(uri);
            Bundle bundle = client.call("queryIncrementSwitch", null, null);
            isEnable = bundle.getBoolean("is_increment_enable");
            Log.i(tag, "边下边玩开启的状态：" + isEnable);
            queryRet = true;
        } catch (Exception e) {
            android.util.Log.e(tag, "Switch status query error: " + tag + e.getMessage());
        } finally {
            // The release sits in finally so the client is returned whether or not the call
            // succeeded. client stays null if acquiring it threw.
            if (client != null) {
                client.release();
            }
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        if (queryRet) {
            if (isEnable) {
                errorData.setErrorNo("t04020123");
            } else {
                errorData.setErrorNo(ErrorData.ERROR_NO_SWITCH_OFF_CODE);
            }
        } else {
            // A failed query becomes UNSUPPORTED. The error entry is still added to the list, but
            // no error number is set on it here.
            diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }
}
