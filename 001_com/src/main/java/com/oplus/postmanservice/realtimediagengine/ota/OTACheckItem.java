/*
 * Runs the OTA update check in the background and turns its outcome into diagnosis data.
 * startDetect asks OtaUtils whether an update exists and passes 1 or 0 to delayResultCallback.
 * onDetectComplete reads those same codes and fills the shared mResult with a diagnosis code, an
 * error number and the text shown to the user. Support uses the same OtaUtils.isSupported test as
 * the OTA category.
 */
package com.oplus.postmanservice.realtimediagengine.ota;

import android.content.Context;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.protocol.result.ErrorData;
import com.oplus.postmanservice.protocol.result.ResultPresenter;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.realtimediagengine.history.RepairInfoCreate;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

public class OTACheckItem extends RealtimeBackgroundDetection {

    public OTACheckItem(Context context, String itemName) {
        super(context, itemName);
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, R.string.cat_ota_label).build();
    }

    @Override
    protected void startDetect(String checkId) {
        // 1: an update is available, 0: already the latest version
        if (OtaUtils.hasUpdate(mContext)) {
            delayResultCallback(1);
        } else {
            delayResultCallback(0);
        }
    }

    @Override
    protected void stopDetect(String checkId) {

    }

    /**
     * Maps the detection code to a result: 0 gives NORMAL with the latest-version text, and 1
     * gives ABNORMAL with repair entry "0203" attached. Any other value falls to UNSUPPORTED with
     * the no-network text.
     */
    @Override
    protected DiagnosisData onDetectComplete(int result) {
        ResultPresenter resultPresenter = mResult.getResultPresenter();
        if (result == 0) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t00000100");
            mResult.addErrorData(errorData);
            resultPresenter.setPresenterResultStr(
                    mContext.getString(R.string.result_ota_latest_version));
        } else if (result == 1) {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t00000101");
            // The same repair code is stored both as the repair list and as the source of the
            // RepairInfo built from context, so the two must stay in step if it changes.
            errorData.setRepairList("0203");
            errorData.addRepairInfo(RepairInfoCreate.createRepairInfo(mContext, "0203"));
            resultPresenter.setPresenterResultStr(
                    mContext.getString(R.string.result_ota_need_update));
            mResult.addErrorData(errorData);
        } else {
            mResult.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t00000102");
            mResult.addErrorData(errorData);
            resultPresenter.setPresenterResultStr(
                    mContext.getString(R.string.result_ota_not_network));
        }
        return mResult;
    }

    @Override
    public boolean isSupportByDevice() {
        return OtaUtils.isSupported(mContext);
    }

    @Override
    public String getKey() {
        return "key_ota";
    }
}
