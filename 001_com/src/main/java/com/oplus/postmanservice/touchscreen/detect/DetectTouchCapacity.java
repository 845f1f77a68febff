/*
 * Runs the touch-panel capacity test on a caller-supplied looper: a baseline check with the screen
 * on, then, where the panel supports it, a check with the screen off, merged into one result.
 * setupTest must run before start, because it sets the mode and the display frequency that stop
 * restores. start posts onScreenOn; onScreenOn either finishes at once or sends
 * MSG_SCREEN_ON_CHECK, whose handling runs runAutoTest. Both paths end in finishIfReady, which
 * reports to ItemCheckController only once screenOnChecked and autoTestDone are both set, and then
 * calls stop.
 */
package com.oplus.postmanservice.touchscreen.detect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.oplus.postmanservice.android.api.KeyEventInterceptor;
import com.oplus.postmanservice.android.api.OplusTouchHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.touchscreen.AutoTestResult;
import com.oplus.postmanservice.touchscreen.util.TouchCapacityTestHelper;

import java.util.Locale;

public class DetectTouchCapacity {

    private static final String TAG = "DetectTouchCapacity";

    private static final int MSG_SCREEN_ON_CHECK = 10001;

    public PowerManager powerManager;

    /**
     * Set by stop; InternalHandler drops any message that arrives after it is set.
     */
    public boolean finished;

    public Handler handler;

    /**
     * Forwards intercepted key events to onKeyEvent while registered, that is, from start until
     * stop or finishIfReady.
     */
    public final KeyEventInterceptor keyInterceptor = new KeyEventInterceptor(ContextUtils.getContext(), TAG, this::onKeyEvent);

    public AutoTestResult testResult;

    /**
     * Panel index passed to every TouchCapacityTestHelper call; ItemTouchCapacity passes 1 for a
     * closed foldable and 0 otherwise.
     */
    public int testMode;

    /**
     * Display frequency read in setupTest and written back by stop.
     */
    public int savedMode;

    public PowerManager.WakeLock wakeLock;

    public boolean blackScreenSupported;

    public boolean screenOnChecked = false;

    public boolean autoTestDone = false;

    /**
     * A null context leaves powerManager and wakeLock null. A null looper leaves handler null, in
     * which case startAutoTest posts nothing and no test runs.
     */
    public DetectTouchCapacity(Context context, Looper looper) {
        if (context != null) {
            powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock = createWakeLock(context);
        }
        if (looper != null) {
            handler = new InternalHandler(looper);
        }
    }

    public void start() {
        keyInterceptor.registerKeyEventInterceptor(127);
        finished = false;
        // Switches the LCM frequency for the duration of the test; stop puts back savedMode.
        TouchCapacityTestHelper.updateLcmFrequency(2);
        startAutoTest();
    }

    public void setupTest(int mode) {
        testMode = mode;
        // Decides in onScreenOn whether the screen-off phase runs at all.
        blackScreenSupported = OplusTouchHelper.getInstance().isBlackScreenTestSupport(testMode);
        savedMode = TouchCapacityTestHelper.queryLcmFrequency(ContextUtils.getContext());
    }

    public void stop() {
        keyInterceptor.unregisterKeyEventInterceptor();
        finished = true;
        if (handler != null) {
            // Clearing every callback and message keeps a queued onScreenOn or runAutoTest from
            // running after the test has stopped.
            handler.removeCallbacksAndMessages(null);
        }
        TouchCapacityTestHelper.updateLcmFrequency(savedMode);
    }

    public final void onKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.w(TAG, "volume down key pressed");
            // Volume down only finishes the test when both phases are already done; otherwise the
            // press is just logged.
            finishIfReady();
        }
    }

    public final void onScreenOn() {
        Log.i(TAG, "screenOn check");
        // Replaces any earlier testResult with the baseline result, which the screen-off phase
        // later merges into.
        testResult = TouchCapacityTestHelper.runAgingBaselineTest(testMode);
        screenOnChecked = true;
        // Without a handler or black-screen support, the screen-off phase is skipped and the
        // baseline result alone is reported.
        if (handler != null && blackScreenSupported) {
            handler.sendMessage(handler.obtainMessage(MSG_SCREEN_ON_CHECK));
        } else {
            autoTestDone = true;
            finishIfReady();
        }
    }

    public final PowerManager.WakeLock createWakeLock(Context context) {
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off; the tag is the package
        // name, a colon, then TAG.
        return ((PowerManager)context
                .getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format(Locale.US, "%s:%s",
                        context.getPackageName(), TAG));
    }

    /**
     * If all tests are complete, quit the test.
     */
    public final void finishIfReady() {
        // Requiring both flags means that neither the first half of onScreenOn nor a volume-down
        // press can report a half-finished test.
        if (screenOnChecked && autoTestDone) {
            keyInterceptor.unregisterKeyEventInterceptor();
            Log.i(TAG, "TP test result info = " + testResult.getTestInfo());
            // Reports the verdict as its integer code; stop then restores the frequency and clears
            // the handler.
            ItemCheckController.INSTANCE.reportResult(testResult.getTestResult().getCodeInt());
            stop();
        }
    }

    public final void startAutoTest() {
        Log.i(TAG, "startAutoTest");
        if (handler != null) {
            // Posting rather than calling directly runs the tests on the handler's thread instead
            // of the caller's.
            handler.post(this::onScreenOn);
        }
    }

    public class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg = " + msg.what);
            // Guards against messages that were already queued or dispatched when stop ran.
            if (finished) {
                Log.e(TAG, "already quit test, no handle message");
                return;
            }
            switch (msg.what) {
                case MSG_SCREEN_ON_CHECK:
                    if (handler != null) {
                        // Posting runAutoTest queues it behind the current message on the same
                        // looper.
                        handler.post(this::runAutoTest);
                        break;
                    }
                    throw new IllegalStateException("Unexpected value: " + msg.what);
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }

        public final void runAutoTest() {
            // The 10-second timeout releases the lock by itself if the release below is never
            // reached.
            wakeLock.acquire(10 * 1000L /*10 seconds*/);
            TouchCapacityTestHelper.enableScreenOffTest(testMode);
            com.oplus.wrapper.os.PowerManager wrapper = new com.oplus.wrapper.os.PowerManager(powerManager);
            // Turns the screen off so the black-screen test runs with the display asleep; the
            // thread then blocks for 500 ms before testing.
            wrapper.goToSleep(SystemClock.uptimeMillis());
            SystemClock.sleep(500);
            // testResult here normally holds the baseline result from onScreenOn, and the
            // black-screen result is merged into it, so an ABNORMAL baseline stays ABNORMAL.
            if (testResult != null) {
                AutoTestResult blackScreenResult = TouchCapacityTestHelper.runBlackScreenTest(testMode);
                testResult.mergeResult(blackScreenResult);
            }
            autoTestDone = true;
            // finishIfReady reports and calls stop before the screen is woken, so the wake-up and
            // the lock release below run after the handler has been cleared.
            finishIfReady();
            wrapper.wakeUp(SystemClock.uptimeMillis(), "WAKE_REASON_APPLICATION");
            wakeLock.release();
        }
    }
}
