/*
 * Reads the device ringer mode through the audio service and turns it into a diagnosis record for
 * the given item. Any ringer mode other than normal counts as mute on and selects one suggestion
 * code, while normal selects the other. If the query throws, the result code switches to the
 * abnormal code and the error code marks the failure. The returned record always carries exactly
 * one ErrorData.
 */
package com.oplus.postmanservice.diagnosisengine.soundandvibration;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class Mute implements ISwitchDetection {
  private static final String TAG = Mute.class.getSimpleName();
  private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
  private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
  private static final String SWITCH_DETECTION_ERROR_NO_FAIL= "t6";
  private static final String SUGGESTION_OFF_CODE = "t8";
  private static final String SUGGESTION_ON_CODE = "t17050101";

  @Override
  public DiagnosisData detect(String itemNo) {

    boolean isSuccess = true;
    boolean isEnabled = false;
    int ringerModeInternal;
    AudioManager mAudioManager = null;
    try {
      mAudioManager = (AudioManager)
          PostmanApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
      ringerModeInternal =
          mAudioManager.getRingerModeInternal();
      // 2 is AudioManager.RINGER_MODE_NORMAL, so silent and vibrate both fall to the else branch
      // and count as muted.
      if (ringerModeInternal == 2) {
        isEnabled = false;//静音未开启
      } else {
        isEnabled = true;//静音已开启
      }
    } catch (Exception e) {
      isSuccess = false;
      Log.e(TAG, "Switch status query error: " + TAG + e.toString());
    }
    DiagnosisData ddata = new DiagnosisData();
    ddata.setItemNo(itemNo);
    // Default result code, which is replaced only when the ringer query failed.
    ddata.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);
    ErrorData errorData = new ErrorData();
    List<ErrorData> errors = new ArrayList<>();
    if (isSuccess) {
      if (isEnabled) {
        errorData.setErrorNo(SUGGESTION_ON_CODE);
      } else {
        errorData.setErrorNo(SUGGESTION_OFF_CODE);
      }
    } else{
      ddata.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
      errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
    }
    // Added on every path, so the errors list always holds a single entry.
    errors.add(errorData);
    ddata.setErrors(errors);
    return ddata;
  }
}
