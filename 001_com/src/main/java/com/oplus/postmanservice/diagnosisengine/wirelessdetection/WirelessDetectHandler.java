/*
 * Drives one diagnosis item, and setDiagnosisItemConf must be called before detect. detect fetches
 * the stored stamp events for every configured stamp id in a single StampDbHelper call. Then, for
 * each stamp item that has events, it creates the named detector class by reflection and runs it
 * on those events and the caller's DiagnosisData.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.diagnosisengine.wirelessconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.wirelessconfigdata.StampItemConf;
import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WirelessDetectHandler {

    private static final String TAG = "WirelessDetectHandler";

    private DiagnosisItemConf mDiagnosisItemConf;

    public void setDiagnosisItemConf(DiagnosisItemConf mDiagnosisItemConf) {
        this.mDiagnosisItemConf = mDiagnosisItemConf;
    }

    /**
     * Runs every configured stamp item against the same DiagnosisData, so errors accumulate and
     * the last detector to set a result wins, except that a normal result keeps an earlier one.
     */
    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());


        // The ids keep config order and any duplicates, and the same list drives the database
        // query.
        List<String> stampIds = getStampItemId();

        for (String stampId : stampIds) {
            Log.e(TAG, "diagnosis id:" + stampId);
        }

        Map<String, List<StampEvent>> allStamps = StampDbHelper.getStamps(stampIds);

        for (StampItemConf stampItemConf : mDiagnosisItemConf.getBuriedPointItemConfList()) {
            // A stamp item whose id has no entry in the returned map is skipped, so its detector
            // never runs.
            if (allStamps.containsKey(stampItemConf.getStampId())) {
                Log.e(TAG, "diagnosis id:" + "stampItemConf.getStampId"
                        + stampItemConf.getStampId());
                try {
                    List<StampEvent> stamps = allStamps.get(
                            stampItemConf.getStampId());

                    // The name must be a fully qualified class with a public no-argument
                    // constructor and a public detect(List, DiagnosisData) method; otherwise one
                    // of the caught exceptions ends this item.
                    Class<?> clazz = Class.forName(stampItemConf.getName());

                    // 使用反射获取方法并调用
                    Method method = clazz.getMethod("detect", List.class, DiagnosisData.class);

                    // Each item gets a new instance, so any detector flags kept in fields start
                    // cleared for every run.
                    Object object = clazz.getConstructor().newInstance();

                    String lastResult = diagnosisData.getDiagnosisResult();
                    method.invoke(object, stamps, diagnosisData);
                    // A later detector that finds nothing must not turn an earlier verdict back to normal.
                    if (lastResult != null && DiagnosisResult.NORMAL.getCode().equals(diagnosisData.getDiagnosisResult())) {
                        diagnosisData.setDiagnosisResult(lastResult);
                    }

                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                        | InstantiationException | InvocationTargetException e) {
                    // An exception thrown inside detect arrives wrapped as
                    // InvocationTargetException. The item is then logged and skipped, the
                    // earlier-result restore is not applied, and whatever the detector already
                    // wrote stays in diagnosisData.
                    Log.e(TAG, "Failed to call buried point diagnosis: " + e);
                }
            }
        }
    }

    private List<String> getStampItemId() {
        List<String> res = new ArrayList<>();
        for (StampItemConf stampItemConf : mDiagnosisItemConf.getBuriedPointItemConfList()) {
            res.add(stampItemConf.getStampId());
        }
        return res;
    }
}
