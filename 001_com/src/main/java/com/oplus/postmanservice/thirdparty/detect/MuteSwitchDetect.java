/*
 * Treats the device as muted when the internal ringer mode is anything other than normal. The mode
 * is read through a wrapper around the system AudioManager, and the outcome is recorded as one
 * ErrorData on the supplied DiagnosisData. Any exception during the read reports an interrupt with
 * code t6.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测静音模式开启与关闭
 *
 */
public class MuteSwitchDetect {

    public static final String tag = "MuteSwitchDetect";

    /**
     * 获取MuteSwitch 单例对象
     *
     * @return 静音模式开启与关闭 单例对象
     */
    public static MuteSwitchDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        boolean switchstate = false;
        boolean success = false;
        try {
            Context context = ContextUtils.getContext();
            // The wrapper is built from this system service, and getRingerModeInternal is called
            // on the wrapper. Any exception here or in that call is caught below.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            com.oplus.wrapper.media.AudioManager wrapperAudioManager = new com.oplus.wrapper.media.AudioManager(
                audioManager);
            // Both vibrate and silent set the flag, since anything other than RINGER_MODE_NORMAL
            // counts. On selects t17050101, off selects t8.
            switchstate = AudioManager.RINGER_MODE_NORMAL
                != wrapperAudioManager.getRingerModeInternal();
            success = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e);
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            String errorNo = switchstate ? "t17050101" : "t8";
            errorData.setErrorNo(errorNo);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo("t6");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    public static class SingleInstance {
        public static final MuteSwitchDetect instance = new MuteSwitchDetect();

        public static MuteSwitchDetect getInstance() {
            return instance;
        }
    }
}
