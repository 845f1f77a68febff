package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.List;

/**
 * One diagnosis item that detects problems for an event id and repairs them.
 */
public interface BaseDiagnosis {

    boolean isItemSupport(Context context, String str);

    void init(Context context);

    void repair(Context context, String str, List<RepairResult> list);

    /**
     * No-op defaults. Only items that work on individual apps override the per-app variants.
     */
    default void repairWithItem(Context context, String str, List<RepairResult> list, AppInfoItem appInfoItem) {
    }

    void detect(Context context, String str, DiagnosisResult diagnosisResult);

    default void detectWithResult(Context context, String str, DiagnosisResult diagnosisResult, List<AppInfoItem> list) {
    }
}
