/*
 * Declares the multi-touch check as a foreground detection that is always supported and pairs it
 * with MultiTouchCustomView. Starting only fetches the result callback, and stopping does nothing.
 * The verdict comes from the integer handed to onDetectComplete.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.content.Context;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

public class MultiTouchItem extends RealtimeForegroundDetection {

    @Override
    protected void stopDetect(String category) {

    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ScreenResourceIds.StringRes.item_screen_multi_touch).build();
    }

    @Override
    protected void startDetect(String category) {
        getResultCallback();
    }

    public MultiTouchItem(Context context, String category) {
        super(context, category);
    }

    /**
     * Values 5 to 104 map to NORMAL, 105 and above to ABNORMAL, and anything below 5, negatives
     * included, to INTERRUPT. For example 50 is NORMAL, 105 is ABNORMAL and 4 is INTERRUPT.
     * mResult is updated in place and returned.
     */
    @Override
    protected DiagnosisData onDetectComplete(int value) {
        DiagnosisData detectResult = mResult;
        if (value >= 5 && value < 105) {
            detectResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (value >= 105) {
            detectResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        } else {
            detectResult.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        }
        return detectResult;
    }

    @Override
    public String getCustomViewName() {
        return MultiTouchCustomView.class.getName();
    }

    @Override
    public String getKey() {
        return "item_multi_touch";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }
}
