/*
 * Describes the manual draw-line touch check. It is always checkable, uses a fixed key, is shown
 * by TouchScreenDrawLineView, and ends the check as soon as manual data arrives.
 */
package com.oplus.postmanservice.touchscreen.detect;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.touchscreen.R;
import com.oplus.postmanservice.touchscreen.view.TouchScreenDrawLineView;

public class ItemTouchScreenDrawLine extends RealtimeForegroundDetection {

    @Override
    public void performCheck() {}

    @Override
    public void startCheck() {
        // Each start clears proxy state left from any earlier run.
        proxy.reset();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public String getKey() {
        return "item_touch_screen_draw_line";
    }

    @Override
    public String getDescription() {
        // Returns the view's fully qualified class name, not display text.
        return TouchScreenDrawLineView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_screen_touch_draw_line).build();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        // Stores the integer verdict as its decimal string.
        diagnosisData.setDiagnosisResult(String.valueOf(result));
    }

    @Override
    public void onManualData(ManuCheckData data) {
        super.onManualData(data);
        // The base class handles the data first; finishCheck then ends the check without
        // inspecting the data.
        Log.i("ItemTouchScreenDrawLine", "onUpdateCheck: skip check");
        finishCheck();
    }
}
