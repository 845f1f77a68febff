/*
 * Runs the charge-related buried-point checks configured for one diagnosis item. It gathers the
 * stamp id of every configured StampItemConf and fetches the matching events from StampDbHelper,
 * grouped by stamp id. For each configured item that has events, it loads the named class by
 * reflection and calls that class's public detect(List, DiagnosisData) on a new instance.
 * setDiagnosisItemConf must be called before detect, which reads the stored configuration without
 * a null check.
 */
package com.oplus.postmanservice.diagnosisengine.detection;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.configdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Charging and Discharging task start class
 */
public class ChargeDetectHandler {
    private static final String TAG = "ChargeDetectHandler";

    private DiagnosisItemConf mDiagnosisItemConf;


    public ChargeDetectHandler() {
    }

    /**
     * set diagnoisItemConf data
     * 
     * @param diagnosisItemConf :diagnoisItemConf data
     */
    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        this.mDiagnosisItemConf = diagnosisItemConf;
    }

    /**
     * do detect
     *
     * @param diagnosisData detection result
     */
    public void detect(DiagnosisData diagnosisData) {
        // The item number is written before any detector runs, so it is present even when every
        // reflective call fails.
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());

        Map<String, List<StampEvent>> stampDataMap = StampDbHelper.getStamps(getStampItemId());

        List<StampItemConf> stampItemConfList = mDiagnosisItemConf.getBuriedPointItemConfList();
        for (StampItemConf stampItemConf : stampItemConfList) {
            // An item whose stamp id returned no events is skipped, and its detector class is
            // never loaded.
            if (stampDataMap.containsKey(stampItemConf.getStampId())) {
                try {
                    List<StampEvent> stampDataList = stampDataMap.get(stampItemConf.getStampId());
                    // The configured name must be a fully qualified class with a public
                    // no-argument constructor and a public detect(List, DiagnosisData) method.
                    // Otherwise the exception is logged and the loop goes on to the next item.
                    Class<?> detectorClass = Class.forName(stampItemConf.getName());
                    Method method = detectorClass.getMethod("detect", List.class, DiagnosisData.class);
                    Object detector = detectorClass.getConstructor().newInstance();
                    // Every detector writes into the same diagnosisData, so a later detector sees
                    // the results of earlier ones.
                    method.invoke(detector, stampDataList, diagnosisData);
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                         InstantiationException | InvocationTargetException e) {
                    // An exception thrown inside a detector's own detect arrives wrapped in
                    // InvocationTargetException and is logged here as well.
                    Log.e(TAG, "Failed to call buried point diagnosis: " + e);
                }
            }
        }
    }

    /**
     * Ids follow the configuration order, and a repeated stamp id is added again.
     */
    private List<String> getStampItemId() {
        List<String> stampItemId = new ArrayList<>();
        List<StampItemConf> stampItemConfList = mDiagnosisItemConf.getBuriedPointItemConfList();
        for (StampItemConf stampItemConf : stampItemConfList) {
            stampItemId.add(stampItemConf.getStampId());
        }
        return stampItemId;
    }
}
