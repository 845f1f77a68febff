/*
 * Hands the do-not-disturb check to ThirdAppUtils.startDetect with a fixed diagnosis id. It
 * expects a JSON array string back and maps the array's first element onto DiagnosisData through
 * Gson.
 */
package com.oplus.postmanservice.diagnosisengine.soundandvibration;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.ThirdAppUtils;

public class NotDisturb implements ISwitchDetection {
  private static final String DIAGNOSIS_ID = "170502";
  private static final String TAG = NotDisturb.class.getSimpleName();

  @Override
  public DiagnosisData detect(String itemNo) {
    String result = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
    Log.i(TAG, "NotDisturb result = " + result);
    Gson gson = new Gson();
    JsonArray jsonArray = gson.fromJson(result, JsonArray.class);
    // Only the first array element is read and later ones are ignored; an empty array makes get(0)
    // throw.
    return gson.fromJson(jsonArray.get(0).toString(), DiagnosisData.class);
  }
}
