/*
 * Plugs the touch-panel capacity test into the foreground detection flow. startCheck registers
 * this item with ItemCheckController, builds a fresh HandlerThread and DetectTouchCapacity, sets
 * the panel index, and posts startRunnable after 1.5 seconds. stopTest is reached from runCheck, a
 * switch to foreground, and onDestroy, and performCheck does the same steps; all of them halt the
 * detector and drop a pending start. start re-posts the delayed start for an existing detector,
 * and the verdict reaches this item through ItemCheckController.
 */
package com.oplus.postmanservice.touchscreen.detect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.postmanservice.android.api.OplusTouchHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.touchscreen.R;
import com.oplus.postmanservice.touchscreen.view.TouchCapacityCustomView;

public class ItemTouchCapacity extends RealtimeForegroundDetection {

    public DetectTouchCapacity detector;

    public Handler handler;

    /**
     * Evaluated once, when the class loads; isCheckable also requires touch-test support.
     */
    public static final boolean baselineSupported = OplusTouchHelper.getInstance().isBaselineTestSupported();

    public ItemTouchCapacity() {}

    @Override
    public boolean isEnabled() {
        // Returns false regardless of device support.
        return false;
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_tp_capacity).build();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        // Stores the integer verdict as its decimal string.
        diagnosisData.setDiagnosisResult(String.valueOf(result));
    }

    @Override
    public void runCheck() {
        // runCheck stops the test. Starting happens in startCheck.
        stopTest();
    }

    @Override
    public void performCheck() {
        if (detector != null) {
            Log.i("ItemTouchCapacity", "stop check capacity");
            detector.stop();
            handler.removeCallbacks(startRunnable);
        }
    }

    public final void startTest() {
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();

        Context context = ContextUtils.getContext();
        detector = new DetectTouchCapacity(context, handlerThread.getLooper());
        // A foldable that is closed gets panel index 1; an open foldable or a non-folding device
        // gets 0.
        int index = FoldScreenUtil.isFoldScreen(context) && !FoldScreenUtil.isFoldOpen(context) ? 1 : 0;
        detector.setupTest(index);
        handler = new Handler(handlerThread.getLooper());
        // The same startRunnable instance is what stopTest and performCheck remove, so a stop
        // within the 1500 ms delay cancels the start.
        handler.postDelayed(startRunnable, 1500);

    }

    public final void stopTest() {
        // A null detector means startTest never ran, so there is nothing to stop or unschedule.
        if (detector != null) {
            detector.stop();
            handler.removeCallbacks(startRunnable);
        }
    }

    @Override
    public String getKey() {
        return proxy.getId();
    }

    @Override
    public void startCheck() {
        // Registering this item as ItemCheckController's target before startTest lets the
        // detector's report reach it.
        proxy.setMode(0);
        ItemCheckController.INSTANCE.setTarget(this);
        startTest();
    }

    @Override
    public boolean isCheckable() {
        return OplusTouchHelper.getInstance().isTouchTestSupported() && baselineSupported;
    }

    @Override
    public void onChangeToForeground() {
        super.onChangeToForeground();
        stopTest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTest();
    }

    @Override
    public String getDescription() {
        return TouchCapacityCustomView.class.getName();
    }

    @Override
    public void start() {
        // Resumes only after startTest has created both objects, using the same delay as the first
        // start.
        if (detector != null && handler != null) {
            Log.i("ItemTouchCapacity", "onResumeCheck");
            handler.postDelayed(startRunnable, 1500);
        }
    }

    private static final String THREAD_NAME = "TOUCH_PANEL_AUTO_TEST";

    /**
     * Shared by startTest and start, so a single removeCallbacks call cancels whichever start is
     * pending; it runs on the HandlerThread's looper.
     */
    public final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (detector != null) {
                detector.start();
            }
        }
    };
}
