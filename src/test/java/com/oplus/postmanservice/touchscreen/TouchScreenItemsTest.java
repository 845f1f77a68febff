/*
 * Works three touch-screen items through CheckScreen, which opens the check screen for an item and
 * is closed by try-with-resources. Results are read as DiagnosisData through check.result. The
 * draw-line test starts the drawing activity from the intent the check screen sent and touches the
 * centre of every block. The multi-touch test dispatches a three-finger event, lets delayed work
 * run, and gives the user's answer. The capacity test skips the screen, goes straight to
 * DetectRepairManager, and decodes the JSON result it emits.
 */
package com.oplus.postmanservice.touchscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.touchscreen.realtime.multitouch.MultiTouchCheckActivity;
import com.oplus.postmanservice.touchscreen.realtime.multitouch.MultiTouchCustomView;
import com.oplus.postmanservice.touchscreen.view.BlockView;
import com.oplus.postmanservice.touchscreen.view.TouchDrawActivity;
import com.oplus.postmanservice.touchscreen.view.TouchScreenDrawLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.rxjava3.observers.TestObserver;

/** The touch-screen items on the check screen, worked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TouchScreenItemsTest {

    @Test
    public void drawLinePassesOnceEveryBlockIsTouched() throws Exception {
        try (CheckScreen check = CheckScreen.open("090102")) {
            // Clicking start on the item's view is what makes the check screen launch the drawing
            // activity.
            check.view(TouchScreenDrawLineView.class).findViewById(R.id.screen_check_start).performClick();
            // Robolectric's windows have no display for the activity's gesture exclusion, so the
            // drawing screen is resumed without a window and its block grid laid out at a phone's size.
            Intent intent = CheckScreen.await(() -> shadowOf(check.screen.get()).getNextStartedActivity());
            // The activity is built from the captured intent, so it gets the extras the check
            // screen gave it.
            TouchDrawActivity draw = Robolectric.buildActivity(TouchDrawActivity.class, intent).create().start().resume().get();
            BlockView blocks = draw.findViewById(R.id.bv);
            // Measuring and laying out the BlockView at 1080 by 2400 sets the size its blockRects
            // are read at below.
            blocks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            blocks.layout(0, 0, 1080, 2400);
            long now = SystemClock.uptimeMillis();
            // Each block gets one ACTION_DOWN at its centre, with no MOVE or UP events. A down
            // alone must therefore mark a block as touched.
            for (RectF[] row : blocks.blockRects) {
                for (RectF block : row) {
                    blocks.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                            block.centerX(), block.centerY(), 0));
                }
            }

            DiagnosisData data = check.result("090102");
            // A pass is "0" with error t1.
            assertEquals("0", data.getDiagnosisResult());
            assertEquals("t1", data.getErrors().get(0).getErrorNo());
        }
    }

    @Test
    public void multiTouchCountsTheFingersAndReportsTheUsersAnswer() throws Exception {
        try (CheckScreen check = CheckScreen.open("090104")) {
            check.view(MultiTouchCustomView.class).findViewById(R.id.screen_check_start).performClick();
            MultiTouchCheckActivity screen = check.started(MultiTouchCheckActivity.class);
            MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[3];
            MotionEvent.PointerCoords[] where = new MotionEvent.PointerCoords[3];
            for (int i = 0; i < 3; i++) {
                fingers[i] = new MotionEvent.PointerProperties();
                fingers[i].id = i;
                fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                where[i] = new MotionEvent.PointerCoords();
                where[i].x = 100 * (i + 1);
                where[i].y = 300;
            }
            long now = SystemClock.uptimeMillis();
            // The action is POINTER_DOWN with pointer index 2 shifted into the action's index
            // bits, in an event carrying 3 pointers. So the third finger goes down while three are
            // on the screen, and the screen should show 3.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN
                            | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, fingers, where, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
            // Idling runs the main-looper work that writes the finger count to multi_touch_count.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3", ((TextView) screen.findViewById(R.id.multi_touch_count)).getText().toString());
            // Advancing the main looper by 8 seconds runs the screen's delayed tasks before
            // answer(0) gives the user's answer. The item then reports "0".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            CheckScreen.answer(0);

            assertEquals("0", check.result("090104").getDiagnosisResult());
        }
    }

    @Test
    public void touchCapacityItemIsDisabledSoTheCheckReportsItUnsupported() throws Exception {
        // Asked for outside the self check (whose list leaves the item out): the engine's list
        // names it, but a disabled item opens no check screen.
        CheckScreen.cancelRunning();
        // test() subscribes a TestObserver, which keeps every DetectResult the detection emits.
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance()
                .detect(new DetectCommand(Collections.singletonList("090103"), null, null)).test();
        // values() is copied before streaming because results may still be arriving. The wait ends
        // at the first Success whose getCompleted is true, skipping earlier results that are not
        // yet complete.
        DetectResult.Success done = (DetectResult.Success) CheckScreen.await(() -> new ArrayList<>(observer.values()).stream()
                .filter(v -> v instanceof DetectResult.Success && ((DetectResult.Success) v).getCompleted())
                .findFirst().orElse(null));

        // The completed result is a JSON ResultContainer, and its first data entry is 090103.
        DiagnosisData data = new Gson().fromJson(done.getResult(), ResultContainer.class).getData().get(0);
        // An unsupported item reports "2" with error t2.
        assertEquals("2", data.getDiagnosisResult());
        assertEquals("t2", data.getErrors().get(0).getErrorNo());
        // With no activity started, it is clear that the disabled item opened no check screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
