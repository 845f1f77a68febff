/*
 * Foreground check of the alert slider. startCheck resets the proxy and attaches this item to
 * AlertSliderCheckController, which drives the check, and onResult records the status and may
 * adjust the first error's repair list. The item is offered only when the alert slider feature is
 * present.
 */
package com.oplus.postmanservice.sensor.detect;

import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.AlertSliderCheckController;
import com.oplus.postmanservice.sensor.view.AlertSliderCustomView;

import java.util.List;

public class ItemAlertSlider extends RealtimeForegroundDetection {
    @Override
    public void performCheck() {
    }
    @Override
    public void startCheck() {
        this.proxy.reset();
        AlertSliderCheckController.INSTANCE.attach(this);
    }
    @Override
    public String getKey() {
        return this.proxy.getId();
    }
    @Override
    public String getDescription() {
        return AlertSliderCustomView.class.getName();
    }
    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(this.getContext(), R.string.cat_tristage_label).build();
    }
    @Override
    public void onResult(int status, DiagnosisData data) {
        data.setDiagnosisResult(String.valueOf(status));
        List<ErrorData> noActionErrorList;
        // Only an ABNORMAL status with at least one error changes anything. The assignment inside
        // the condition runs only after the status test passes, so getErrors is not called for
        // other statuses.
        if (status == DiagnosisResult.ABNORMAL.getCodeInt()
                && !(noActionErrorList = data.getErrors()).isEmpty()) {
            ErrorData errorNo = noActionErrorList.get(0);
            // The first error gets repair list "2601" unless its number is "t26010104", in which
            // case its own list is kept. Later errors are never touched.
            if (!"t26010104".equals(errorNo.getErrorNo())) {
                errorNo.setRepairList("2601");
            }
        }
    }
    @Override
    public boolean isCheckable() {
        return FeatureUtils.hasFeatureForOplus("oplus.software.audio.alert_slider");
    }
}
