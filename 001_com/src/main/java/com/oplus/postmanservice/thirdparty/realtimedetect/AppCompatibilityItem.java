/*
 * Reports whether an app compatibility problem was found, as a realtime background check gated by
 * diagnosis code "020205". startCheck asks AppCompatibilityDetect for a value, keeps it in
 * mCurrentVersion and reports an integer result code. onResult turns that code into DiagnosisData,
 * adding a manual repair entry and the stored value when abnormal. startCheck must therefore run
 * before onResult, or the error parameter will be null.
 */
package com.oplus.postmanservice.thirdparty.realtimedetect;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.thirdparty.R;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.oplus.postmanservice.thirdparty.detect.AppCompatibilityDetect;

import java.util.ArrayList;

public class AppCompatibilityItem extends RealtimeBackgroundDetection {
    /**
     * Value from the last startCheck, shared with onResult as the only error parameter; null or
     * empty means nothing was found.
     */
    public String mCurrentVersion;

    @Override
    public String getKey() {
        return "item_app_compatibility";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(proxy.getContext(), R.string.app_compatibility).build();
    }

    @Override
    public boolean isCheckable() {
        return ThirdPartyUtils.runSdkDiagnosis(getContext(), "020205");
    }

    @Override
    public void startCheck() {
        mCurrentVersion = AppCompatibilityDetect.getInstance().queryValue();
        // Null or empty reports NORMAL; any non-empty text, such as a version string, reports
        // ABNORMAL.
        if (TextUtils.isEmpty(mCurrentVersion)) {
            reportResultWithDelay(DiagnosisResult.NORMAL.getCodeInt());
        } else {
            reportResultWithDelay(DiagnosisResult.ABNORMAL.getCodeInt());
        }
    }

    @Override
    public void performCheck() {

    }

    @Override
    public void onChangeToForeground() {

    }

    @Override
    public void onResult(int code, DiagnosisData diagnosisData) {
        // Only the exact ABNORMAL integer code produces an error; any other code is recorded as
        // NORMAL.
        if (code == DiagnosisResult.ABNORMAL.getCodeInt()) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            ErrorData errorData = new ErrorData();
            errorData.setRepairList("1710");
            RepairInfo repairInfo = new RepairInfo();
            repairInfo.setRepairNo("1710");
            // Repair "1710" is manual, not automatic; its name, button label and description come
            // from string resources.
            repairInfo.setAuto(false);
            repairInfo.setRepairType(1);
            repairInfo.setRepairName(ContextUtils.getContext().getString(R.string.app_compatibility_repair_title));
            repairInfo.setActionLabel(ContextUtils.getContext().getString(R.string.updata_repair_action));
            repairInfo.setRepairDes(ContextUtils.getContext().getString(R.string.app_compatibility_repair_des));
            errorData.addRepairInfo(repairInfo);
            diagnosisData.addErrorData(errorData);
            // Params and error number are set on the same object after addErrorData; setErrors
            // then supplies a one-element list holding this filled-in entry.
            errorData.setParams(new String[]{mCurrentVersion});
            errorData.setErrorNo("t02020501");
            ArrayList<ErrorData> errorDataList = new ArrayList<>();
            errorDataList.add(errorData);
            diagnosisData.setErrors(errorDataList);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        }
    }

    @Override
    public void onDestroy() {

    }
}
