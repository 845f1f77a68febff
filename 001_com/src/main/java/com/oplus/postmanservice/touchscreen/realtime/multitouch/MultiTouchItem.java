/*
 * Registers the multi-touch test as a realtime foreground check. startCheck resets the proxy and
 * makes this item the MultiTouchCheckController target, so the result code the activity reports
 * comes back through onResult. performCheck is empty because the user decides the result.
 */
package com.oplus.postmanservice.touchscreen.realtime.multitouch;

import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.touchscreen.R;

public class MultiTouchItem extends RealtimeForegroundDetection {
    @Override
    public void startCheck() {
        proxy.reset();
        MultiTouchCheckController.INSTANCE.setTarget(this);
    }

    @Override
    public void performCheck() {
        // do nothing
    }

    @Override
    public String getKey() {
        return "item_multi_touch";
    }

    @Override
    public String getDescription() {
        // The description is the fully qualified class name of MultiTouchCustomView.
        return MultiTouchCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_screen_multi_touch).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        // Stores the result code as a decimal string.
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
    }

    @Override
    public boolean isCheckable() {
        return true;
    }
}
