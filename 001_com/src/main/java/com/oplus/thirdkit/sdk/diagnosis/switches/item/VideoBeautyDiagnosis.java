/*
 * Checks and turns on a per-app video beauty flag kept by a settings content provider, for the
 * single package that init reads from a string resource. Support requires that package to be
 * installed and the provider to answer get_video_beauty_config with an "isOpen" key. detect and
 * repair read the flag through that method, and repair writes "1" through
 * update_video_beauty_config. packageName stays null until init runs.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.Collections;
import java.util.List;

public class VideoBeautyDiagnosis implements BaseDiagnosis {
    public static VideoBeautyDiagnosis instance;
    private static final String TAG = "VideoBeautyDiagnosis";
    /**
     * Set by init. Before init runs, null is passed to every lookup.
     */
    public String packageName;
    /**
     * Parsed through the plugin runtime's UriConverter, and every provider call goes through
     * UriConverter.call too.
     */
    public static final Uri configUri = UriConverter.parse("content://oplus.provider.settings.AppStateConfigProvider");

    public static synchronized VideoBeautyDiagnosis getInstance() {
        if (instance == null) {
            instance = new VideoBeautyDiagnosis();
        }
        return instance;
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        // An app that is not installed is unsupported before the provider is asked anything.
        PackageInfo pkgInfo = DiagnosisUtil.getPackageInfo(context, packageName);
        if (pkgInfo == null) {
            LogUtil.logInfo(TAG, "package not found");
            return false;
        }

        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        Bundle config = null;
        try {
            config = UriConverter.call(context.getContentResolver(), configUri,
                    "get_video_beauty_config", "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "isItemSupport: " + e.getMessage());
        }

        // Only the presence of the key matters here; its value is not inspected.
        return config != null && config.containsKey("isOpen");
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            packageName = context.getResources().getString(R.string.video_beauty_list);
        }
    }

    @Override
    public void repair(Context context, String itemId, List resultList) {
        RepairResult result = new RepairResult(itemId, "SUCCESS");
        int  pkgIsOpen= getVideoBeautyConfig(context, packageName);
        // Only state 0 triggers a write. A state of 1, -1 or any other value leaves the result at
        // SUCCESS.
        if (pkgIsOpen == 0) {
            int repairResult = setVideoBeautyConfig(context, packageName);
            // Success needs the provider to return an int "result" equal to 1. A missing bundle or
            // key gives -1 and FAILED.
            if (repairResult != 1) {
                result.setResult("FAILED");
            }
            LogUtil.logInfo(TAG, "repair: result = " + repairResult);
        }
        OplusTrackHelper.getInstance().trackRepair(itemId,result);
        resultList.add(result);
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult result) {
        ErrorData error = new ErrorData("t2");
        if (isItemSupport(context, itemId)) {
            int status = getVideoBeautyConfig(context, packageName);
            // State 0 gives "t17060301" with repair list "1709", 1 gives "t7", and anything else,
            // including -1, gives "t2".
            if (status==0) {
                error.setErrorNo("t17060301");
                error.setRepairList("1709");
            }else {
                error.setErrorNo(status == 1?"t7":"t2");
            }
            LogUtil.logInfo(TAG, "detect: result = " + status);
        }
        OplusTrackHelper.getInstance().trackDetect(itemId,error);
        result.setErrors(Collections.singletonList(error));
    }


    public final int getVideoBeautyConfig(Context context, String packageName) {
        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        Bundle config = null;
        try {
            config = UriConverter.call(context.getContentResolver(), configUri,
                    "get_video_beauty_config", "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "getVideoBeautyConfig: " + e.getMessage());
        }
        // isOpen is stored as a string and parsed here. A missing key gives -1, and a non-numeric
        // string would throw NumberFormatException.
        return config == null ? -1 : Integer.parseInt(config.getString("isOpen","-1"));
    }

    public final int setVideoBeautyConfig(Context context, String packageName) {
        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        // The flag is sent as the string "1", matching the string form that getVideoBeautyConfig
        // parses.
        extras.putString("isOpen", "1");
        Bundle config = null;
        try {
            config = UriConverter.call(context.getContentResolver(), configUri,
                    "update_video_beauty_config", "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "setVideoBeautyConfig: " + e.getMessage());
        }
        return config == null ? -1 : config.getInt("result", -1);
    }


}
