/*
 * Foreground check item for the gray-scale screen test. Its detail page is LCDGrayScaleCustomView,
 * which launches LCDCheckActivity, and onDetectComplete turns the reported verdict into diagnosis
 * data. isSupportByDevice returns true unconditionally.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;

/**
 * @Description 屏幕-灰阶检测框和详情页
 */
public class LCDGrayScaleCheckItem extends RealtimeForegroundDetection {

    public LCDGrayScaleCheckItem(Context context, String checkItemName) {
        super(context, checkItemName);
        Log.d("LCDGrayScaleCheckItem", "LCDGrayScaleCheckItem");
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, R.string.item_screen_lcd_gray_scale).build();
    }

    @Override
    protected void startDetect(String checkId) {
        // Starts no detection itself; pass or fail comes from the user's choice in
        // LCDCheckActivity.
        getResultCallback();
    }

    @Override
    protected void stopDetect(String checkId) {

    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        DiagnosisData diagnosisData = this.mResult;
        // NORMAL maps to NORMAL and TIMEOUT to INTERRUPT; every other code becomes ABNORMAL on the
        // shared mResult, which is returned as is.
        if (result == NORMAL) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (result == TIMEOUT) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            // 既有检测不通过也有未检测的按检测不通过进行处理
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        Log.i("onDetectComplete", "LCDGrayScaleCheckItem:" + result);
        return diagnosisData;
    }

    @Override
    public String getCustomViewName() {
        // Returned as a class name, which ties this item to the gray-scale launcher view.
        return LCDGrayScaleCustomView.class.getName();
    }

    @Override
    public String getKey() {
        return "item_lcd_gray_scale";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

}
