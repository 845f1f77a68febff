/*
 * Registers the call check as a foreground diagnostic item. startCheck hands this item to the
 * ItemAnalogCallCheckController singleton and then resets the proxy, and the description points to
 * AnalogCallView. The item is offered only on devices that are not Wi-Fi-only. performCheck does
 * nothing and onResult only logs the code, so this class itself records no result.
 */
package com.oplus.postmanservice.network.detect.call;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.Utils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.network.R;
import com.oplus.postmanservice.network.detect.view.AnalogCallView;

public class ItemAnalogCall extends RealtimeForegroundDetection {
    
    @Override
    public void performCheck() {

    }

    @Override
    public void startCheck() {
        Log.d("ItemAnalogCall", "ItemAnalogCall to start");

        ItemAnalogCallCheckController controller = ItemAnalogCallCheckController.INSTANCE;
        controller.bindTarget(this);
        proxy.reset();
    }

    @Override
    public String getKey() {
        return "cat_call";
    }

    @Override
    public String getDescription() {
        // The description carries the fully qualified class name of AnalogCallView, not display
        // text.
        return AnalogCallView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_call).build();
    }

    @Override
    public void onResult(int code, DiagnosisData mDiagnosisData) {
        Log.d("ItemAnalogCall", "onDetectComplete result：" + code);
    }

    @Override
    public boolean isCheckable() {
        return !Utils.isWifiOnly(ContextUtils.getContext());
    }
}
