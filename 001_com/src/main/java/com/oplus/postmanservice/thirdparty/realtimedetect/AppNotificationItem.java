/*
 * Runs several notification-related checks in one pass and reports them together.
 * getEnabledItemNos filters the fixed code list through ThirdPartyUtils.runSdkDiagnosis.
 * startCheck sends the remaining codes to ThirdPartyDetectManager.detect, then names each returned
 * entry with fillItemName and marks it NORMAL or ABNORMAL. The overall result and the whole list
 * go straight to the user-defined callback, which is why onResult stays empty.
 */
package com.oplus.postmanservice.thirdparty.realtimedetect;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.R;
import com.oplus.postmanservice.thirdparty.ThirdPartyDetectManager;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationItem extends RealtimeBackgroundDetection {
    /**
     * Candidate diagnosis codes; each needs a matching case in fillItemName, or its entry falls
     * back to this item's title.
     */
    public static final String[] itemNos = {"170101",
            "170106",
            "170107",
            "170502"};

    @Override
    public String getKey() {
        return "item_notification";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(proxy.getContext(), R.string.notification_reception).build();
    }

    /**
     * Keeps the order of itemNos; e.g. if only "170101" and "170502" pass, the list is exactly
     * those two. An empty list is still passed on to detect.
     */
    public ArrayList getEnabledItemNos() {
        ArrayList<String> enabledItemNos = new ArrayList<>();
        for (String itemNo : itemNos) {
            if (ThirdPartyUtils.runSdkDiagnosis(proxy.getContext(), itemNo)) {
                enabledItemNos.add(itemNo);
            }
        }
        return enabledItemNos;
    }

    @Override
    public void startCheck() {
        // This local list shadows the static itemNos field.
        ArrayList itemNos = getEnabledItemNos();
        List<DiagnosisData> diagnosisDataList = ThirdPartyDetectManager.getInstance().detect(itemNos);
        String res = DiagnosisResult.NORMAL.getCode();
        for (DiagnosisData diagnosisData : diagnosisDataList) {
            // Null entries are skipped but remain in the list handed to the callback.
            if (diagnosisData == null) {
                continue;
            }
            fillItemName(diagnosisData);
            String itemRes = DiagnosisResult.NORMAL.getCode();
            // An entry is abnormal as soon as one non-null error has a non-empty repair list. The
            // overall result becomes abnormal if any entry is.
            for (ErrorData errorData : diagnosisData.getErrors()) {
                if ((errorData != null) && !TextUtils.isEmpty(errorData.getRepairList())) {
                    itemRes = DiagnosisResult.ABNORMAL.getCode();
                    res = DiagnosisResult.ABNORMAL.getCode();
                    break;
                }
            }
            diagnosisData.setDiagnosisResult(itemRes);
        }
        proxy.getUserDefinedCallback().onUserResult(res, diagnosisDataList);
    }

    @Override
    public void performCheck() {
    }

    @Override
    public void onChangeToForeground() {
    }

    @Override
    public void onResult(int code, DiagnosisData diagnosisData) {
    }

    @Override
    public void onDestroy() {
    }

    public final void fillItemName(DiagnosisData diagnosisData) {
        // Names already set by the detector are kept, and then the parent name is left untouched
        // too.
        if (TextUtils.isEmpty(diagnosisData.getItemName())) {
            switch (diagnosisData.getItemNo()) {
                case "170101":
                    diagnosisData.setItemName(ContextUtils.getContext().getString(R.string.third_app_notification));
                    break;
                case "170106":
                    diagnosisData.setItemName(ContextUtils.getContext().getString(R.string.notification_feedback));
                    break;
                case "170107":
                    diagnosisData.setItemName(ContextUtils.getContext().getString(R.string.sleep_standby));
                    break;
                case "170502":
                    diagnosisData.setItemName(ContextUtils.getContext().getString(R.string.not_disturb));
                    break;
                default:
                    // Codes without a case use this item's own title.
                    diagnosisData.setItemName(getTitle().toString());
                    break;
            }
            diagnosisData.setParentName(getLabel().toString());
        }
    }
}
