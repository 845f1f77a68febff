/*
 * Runs one charge diagnosis item through the fault-tree engine and, when given the collected stamp
 * events, dispatches them to detector classes named in the item's configuration.
 * setDiagnosisItemConf must be called before getStampItemIds or onGetDiagnosisData, since both
 * dereference the configuration. Detectors write their findings into the DiagnosisData they are
 * given.
 */
package com.oplus.postmanservice.charge;

import com.oplus.postmanservice.charge.battery.configdata.DiagnosisItemConf;
import com.oplus.postmanservice.charge.battery.configdata.StampItemConf;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeDetectHandler implements FaultTreeListener {
    public DiagnosisItemConf diagnosisItemConf;

    public void runDiagnosis(String id, DiagnosisData diagnosisData) {
        // The handler passes itself as the listener, so engine callbacks for this id arrive on
        // this instance.
        FaultTreeEngine.obtain().detectInto(id, diagnosisData, this);
    }

    // 获取诊断项埋点id列表
    public final List<String> getStampItemIds() {
        List<String> strings = new ArrayList<>();
        for (StampItemConf conf : diagnosisItemConf.getItems()) {
            strings.add(conf.getValue());
        }
        return strings;
    }

    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        this.diagnosisItemConf = diagnosisItemConf;
    }

    @Override
    public void onGetStampEvents(String diagnosisId, HashMap hashMap) {

    }

    @Override
    public DiagnosisData onLocalDetect(String diagnosisId) {
        // Returns a fresh DiagnosisData for the id, built by DiagnosisDataUtils.
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }

    @Override
    public void onGetDiagnosisData(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo) {
        // The item number is set before any detector runs.
        diagnosisData.setItemNo(diagnosisItemConf.getId());
        List<String> stampItemIds = getStampItemIds();
        // 埋点量
        Map<String, List<StampEvent>> stampEventMap = faultTreeInfo.getStampEventMap();
        for (StampItemConf conf : diagnosisItemConf.getItems()) {
            // Items whose stamp id has no events in the map are skipped without calling a
            // detector.
            if (stampEventMap.containsKey(conf.getValue())) {
                try {
                    Object[] param = new Object[]{stampEventMap.get(conf.getValue()), diagnosisData};
                    // The configured key is a class name. The class needs a public no-argument
                    // constructor and a public detect(List, DiagnosisData) method, and a new
                    // detector instance is created for every matching item.
                    Class<?> clazz = Class.forName(conf.getKey());
                    Method method = clazz.getMethod("detect", List.class, DiagnosisData.class);
                    Object detector = clazz.getConstructor().newInstance();
                    method.invoke(detector, param);
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                         | InstantiationException | InvocationTargetException e) {
                    // A failure for one item is logged and the loop continues with the next.
                    Log.e("ChargeDetectHandler", "Failed to call buried point diagnosis: " + e);
                }
            }
        }
    }
}
