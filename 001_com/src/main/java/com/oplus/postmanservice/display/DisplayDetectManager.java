/*
 * Singleton that runs screen diagnoses for a list of item IDs and collects one DiagnosisData per
 * ID, in input order. Only the de-mura ID gets a detector; other IDs come back with just their
 * item number set.
 */
package com.oplus.postmanservice.display;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.display.detect.DeMuraDetectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕诊断管理类
 */

public class DisplayDetectManager {

    private static final String TAG = "DisplayDetectManager";

    /**
     * volatile pairs with the double-checked locking in getInstance so other threads never see a
     * half-built instance.
     */
    private static volatile DisplayDetectManager sInstance = null;

    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList<>();

    private DisplayDetectManager() {
    }

    public static DisplayDetectManager getInstance() {
        if (sInstance == null) {
            synchronized (DisplayDetectManager.class) {
                if (sInstance == null) {
                    sInstance = new DisplayDetectManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始检测
     *
     * @param itemNos 检测项Id
     * @return 检测数据集合
     */
    public List<DiagnosisData> startDetect(List<String> itemNos) {
        Log.d(TAG, "startDetect()");
        // The same list object is cleared and returned on every call, so a list returned earlier
        // is emptied and refilled by the next call.
        mDiagnosisDataList.clear();
        for (int i = 0; i < itemNos.size(); i++) {
            String itemNo = itemNos.get(i);
            DiagnosisData diagnosisData = new DiagnosisData();
            diagnosisData.setItemNo(itemNo);
            mDiagnosisDataList.add(diagnosisData);
            if (DisplayConstants.DIAGNOSIS_ID_DE_MURA.equals(itemNo)) {
                DeMuraDetectManager deMuraDetectManager = new DeMuraDetectManager();
                deMuraDetectManager.startDetect(diagnosisData);
            }
        }
        return mDiagnosisDataList;
    }
}
