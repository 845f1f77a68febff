/*
 * Defines the contract for a diagnosis item: init prepares it, isItemSupport gates it, and detect
 * and repair handle device-wide checks by event id. The two default methods do nothing unless
 * overridden; they cover checks that take an app list or a single app.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.List;

public interface BaseDiagnosis {

    boolean isItemSupport(Context context, String eventId);

    void init(Context context);

    void repair(Context context, String eventId, List<RepairResult> repairResults);

    default void repairWithItem(Context context, String eventId, List<RepairResult> repairResults, AppInfoItem appInfoItem) {
    }

    void detect(Context context, String eventId, DiagnosisResult diagnosisResult);

    default void detectWithResult(Context context, String eventId, DiagnosisResult diagnosisResult, List<AppInfoItem> appList) {
    }
}
