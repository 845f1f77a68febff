/*
 * Foreground check of the infrared emitter. startCheck transmits keyPattern once through
 * ConsumerIrManager, then a Handler message loop keeps transmitting repeatPattern until
 * performCheck removes the pending message. Both arrays follow the format of
 * ConsumerIrManager.transmit, alternating on and off durations in microseconds, and both are sent
 * on a 38000 Hz carrier. isCheckable, startCheck and the handler share irManager, and both
 * isCheckable and startCheck fetch it again from the context. onResult turns an ABNORMAL status
 * into error t10070102.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.ConsumerIrCustomView;

public class ItemConsumerIr extends RealtimeForegroundDetection {
    /**
     * Null when the context offers no consumer IR service. startCheck then returns before creating
     * the handler, which leaves handler null for performCheck to check.
     */
    public ConsumerIrManager irManager;
    public Handler handler;
    /**
     * Sent once at the start of each check. Even-index entries are on durations and odd-index
     * entries are off durations, as transmit expects.
     */
    public static final int[] keyPattern = {9000, 4500, 550, 550, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 1660,
            550, 550, 550, 1660, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 1660, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 20000, 550, 1660, 550, 550,
            550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 1660, 550, 1660, 550, 1660, 550, 40000,
            9000, 4500, 550, 550, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 1660,
            550, 550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 1660, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 1660, 550, 1660,
            550, 1660, 550, 550, 550, 550, 550, 1660, 550, 550, 550, 20000, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
            550, 550, 550, 550, 550, 550, 1660, 550, 1660, 550, 550, 550, 1660, 550, 2000};
    /**
     * Sent by every run of the handler loop, alternating 960 on and 480 off.
     */
    public static final int[] repeatPattern = {960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480,
            960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480, 960,
            480, 960, 480, 960, 480, 960, 480, 960, 480, 960, 480};

    @Override
    public void performCheck() {
        // handler is null if startCheck never ran or found no IR service. Removing message 1001
        // ends the loop, because each run schedules only the next one.
        if (handler != null && handler.hasMessages(1001)) {
            handler.removeMessages(1001);
        }
    }

    @Override
    public void startCheck() {
        proxy.reset();
        // Fetched again here instead of reusing the value from isCheckable. A null manager ends
        // setup with nothing transmitted and no handler.
        irManager = (ConsumerIrManager) getContext().getSystemService(Context.CONSUMER_IR_SERVICE);
        if (irManager == null) {
            return;
        }
        // Keeps re-sending the repeat pattern every 10 ms until the check is stopped
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1001 drives the loop, and it re-posts itself after each transmit.
                // The null check guards a manager that was replaced after the handler was created.
                if (msg.what == 1001) {
                    if (irManager != null) {
                        irManager.transmit(38000, repeatPattern);
                    }
                    sendEmptyMessageDelayed(1001, 10);
                }
            }
        };
        // keyPattern goes out once, before the first loop message is posted, so the repeat stream
        // follows it.
        irManager.transmit(38000, keyPattern);
        // Posted with no delay, so the first repeat transmit runs on the looper's next turn, and
        // each later one runs 10 ms after the previous handling.
        handler.sendEmptyMessage(1001);
    }

    @Override
    public String getKey() {
        return this.proxy.getId();
    }

    @Override
    public String getDescription() {
        return ConsumerIrCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_consumer_ir).build();
    }

    @Override
    public void onResult(int status, DiagnosisData data) {
        // Only ABNORMAL attaches error t10070102. The status is written as its decimal string in
        // every case.
        if (status == DiagnosisResult.ABNORMAL.getCodeInt()) {
            ErrorData error = new ErrorData();
            error.setErrorNo("t10070102");
            data.addErrorData(error);
        }
        data.setDiagnosisResult(String.valueOf(status));
    }

    @Override
    public boolean isCheckable() {
        // Also stores the manager in irManager. The item is offered only when the service exists
        // and reports an emitter, and both log lines use the same text, the second adding the
        // hasIrEmitter value.
        irManager = (ConsumerIrManager) getContext().getSystemService(Context.CONSUMER_IR_SERVICE);
        if (irManager == null) {
            Log.i("ItemConsumerIr", "unSupport ConsumerIr");
            return false;
        } else {
            Log.i("ItemConsumerIr", "unSupport ConsumerIr = " + irManager.hasIrEmitter());
            return irManager.hasIrEmitter();
        }
    }
}
