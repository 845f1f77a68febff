/*
 * Runs one configured diagnosis item. It reads the recorded stamp events for all of the item's
 * stamp ids from StampDbHelper and passes each id's events to the handler class named in the
 * configuration. setItemConf must be called before runDiagnosis or getStampIds, since both read
 * itemConf. Handlers are loaded by reflection and all write into the same DiagnosisData, so each
 * handler sees the result left by those before it.
 */
package com.oplus.postmanservice.wireless;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : 根据配置调用埋点诊断类
 */
public class WirelessDetectHandler {
    private static final String TAG = "WirelessDetectHandler";

    // 诊断项配置
    public DiagnosisItemConf itemConf;

    /**
     * The result code is not reset here, so whatever the caller's DiagnosisData holds before the
     * first handler runs counts as an earlier verdict.
     */
    public void runDiagnosis(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(itemConf.getDiagnosisId());
        List<String> allIds = getStampIds();
        // 打印 id
        for (String id : allIds) {
            Log.w(TAG, "diagnosis id:" + id);
        }
        Map<String, List<StampEvent>> stampMap = StampDbHelper.getStamps(allIds);

        // 读取handlerClassName
        for (StampItemConf stampItemConf : itemConf.getStampItems()) {
            // Stamp ids with no entry in the returned map are skipped, so their handler class is
            // never loaded.
            if (stampMap.containsKey(stampItemConf.getStampId())) {
                Log.w(TAG, "diagnosis id:stampItemConf.getStampId:" + stampItemConf.getStampId());
                // 调用指定类的 detect 方法
                try {
                    Object[] arg = {stampMap.get(stampItemConf.getStampId()), diagnosisData};
                    // The class must have a public no-argument constructor and a public
                    // detect(List, DiagnosisData) method, and a new instance is made for every
                    // matching stamp item.
                    Class<?> aClass = Class.forName(stampItemConf.getHandlerClassName());// 通过完整类名获取类对象
                    Method detectMethod = aClass.getMethod("detect", List.class, DiagnosisData.class); // 通过类对象 获取其 detect方法
                    Constructor<?> constructor = aClass.getConstructor(); // 通过类对象获取其构造函数 无参构造
                    Object myInstance = constructor.newInstance(); // 使用构造函数创建类的一个新实例
                    // 调用detect方法
                    String lastResult = diagnosisData.getDiagnosisResult();
                    detectMethod.invoke(myInstance, arg);
                    // A later handler that finds nothing must not turn an earlier verdict back to normal.
                    if (lastResult != null && DiagnosisResult.NORMAL.getCode().equals(diagnosisData.getDiagnosisResult())) {
                        diagnosisData.setDiagnosisResult(lastResult);
                    }
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    Log.e(TAG, stampItemConf.getStampId() + " Failed to call buried point diagnosis: " + e);
                }
            }
        }
    }

    /**
     * Keeps the configuration order and any repeated ids.
     */
    public final List<String> getStampIds() {
        List<String> result = new ArrayList<>();
        for (StampItemConf stampItemConf : itemConf.getStampItems()) {
            result.add(stampItemConf.getStampId());
        }
        return result;
    }

    public void setItemConf(DiagnosisItemConf itemConf) {
        this.itemConf = itemConf;
    }
}
