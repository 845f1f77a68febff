/*
 * Tests drive ResultActivity with JSON shaped like the engine's results.
 * SelfServiceRequest.startResultActivity starts the activity; the shadow application captures the
 * intent, which is then passed to Robolectric.buildActivity. Repairs act on the real ADB_ENABLED
 * global setting, so each test sets it to 1 and later reads it back to see whether a repair took
 * effect. Asynchronous repairs are awaited by loops of idle plus sleep, capped at 500 rounds,
 * until a bottom bar shows or a repair type changes. The tests cover the one-key repair, saving
 * the record when the screen closes, refusal while busy, optimization from the second tab, and two
 * failing repairs on one item.
 */
package com.oplus.postmanservice.self.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.room.Room;

import com.oplus.postmanservice.self.R;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.self.bean.AppDatabase;
import com.oplus.postmanservice.self.bean.DetectResultBean;
import com.oplus.postmanservice.self.bean.DetectResultInfo;
import com.oplus.postmanservice.self.request.SelfServiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The results screen as a finished self-check opens it: the tabs, the one-key repair through the
 * engine, and the record saved in roomHealthCheck.db when the screen closes; an optimization applied
 * from its own tab; a repair asked while another detection runs is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** A finished check as the engine reports it: USB debugging on (repair 0101), the version normal. */
    private static final String RESULT = "{\"status\":\"FINISH\",\"diag_data\":["
            + "{\"item_no\":\"170701\",\"item_name\":\"USB debugging\",\"diag_result\":\"1\",\"errors\":"
            + "[{\"error_no\":\"t01011001\",\"repair_info\":[{\"repair_no\":\"0101\",\"repair_type\":0,"
            + "\"is_auto\":true,\"repair_name\":\"Turn off USB debugging\"}]}]},"
            + "{\"item_no\":\"000001\",\"item_name\":\"System version\",\"diag_result\":\"0\",\"errors\":[]}]}";

    @Test
    public void repairsTheAbnormalItemAndSavesTheResultWhenClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // USB debugging is turned on so that repair 0101 has something to change, and ADB_ENABLED
        // can show the effect.
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);

        // The activity is not really started; the next line takes the captured intent, with its
        // extras, and builds the activity from it.
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson(RESULT, DetectResultBean.class), false);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ResultActivity activity = controller.get();

        // The pager opens on tab 0 because an abnormal item exists. Its title counts only USB
        // debugging, whose diag_result is "1"; System version, with "0", is not counted.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("Abnormal(1)", activity.tabLayout.V(0).getText().toString());
        ResultAbnormalFragment abnormal = activity.abnormalFragment;
        // The one-key button shows because the abnormal item has an automatic (is_auto) repair.
        assertEquals(View.VISIBLE, abnormal.btnOneRepair.getVisibility());

        abnormal.btnOneRepair.performClick();
        // idleFor advances the looper clock by 100 ms each round, so delayed posts also run while
        // the engine finishes the repair.
        for (int i = 0; i < 500 && abnormal.llBottom.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, abnormal.llBottom.getVisibility());
        // The setting is now 0, which shows the repair reached the system setting and was not only
        // marked in the UI.
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED));
        // Once nothing abnormal is left, the count is dropped from the tab title.
        assertEquals("Abnormal", activity.tabLayout.V(0).getText().toString());

        // The record is written as the activity is torn down, so the database is opened only after
        // destroy, using the same file name as the app.
        controller.pause().stop().destroy();
        AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "roomHealthCheck.db")
                .allowMainThreadQueries().build();
        List<DetectResultInfo> saved = db.detectTypeDao().getAll();
        db.close();
        assertEquals(1, saved.size());
        assertEquals("4000", saved.get(0).getResultType());
        // The saved item list includes the normal item too, not only the repaired one.
        assertTrue(new Gson().toJson(saved.get(0).getDetectTypeBeanList()).contains("System version"));
    }

    @Test
    public void repairIsRefusedWhileAnotherDetectionRuns() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson(RESULT, DetectResultBean.class), false);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Marks another detection as running. The finally block resets it even if an assertion
        // fails, so later tests are not refused.
        DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);
        try {
            activity.abnormalFragment.btnOneRepair.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The refusal appears only as a toast. ADB_ENABLED is still 1 afterwards, which shows
            // no repair started.
            assertEquals("服务正在运行中", ShadowToast.getTextOfLatestToast());
            assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0));
        } finally {
            DetectFilter.resetIdleStatus();
        }
    }

    @Test
    public void optimizationIsAppliedFromItsOwnTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        // The only item has a non-automatic repair with repair_type 1. It is listed under the
        // second tab, and with nothing for the first tab the pager opens at index 1.
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson("{\"status\":\"FINISH\",\"diag_data\":["
                + "{\"item_no\":\"170701\",\"item_name\":\"Developer options\",\"parent_name\":\"System\",\"diag_result\":\"1\",\"errors\":"
                + "[{\"error_no\":\"t01011001\",\"repair_info\":[{\"repair_no\":\"0102\",\"repair_type\":1,"
                + "\"is_auto\":false,\"repair_name\":\"Turn off developer options\",\"action_label\":\"Turn off\"}]}]}]}",
                DetectResultBean.class), false);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("To optimize(1)", activity.tabLayout.V(1).getText().toString());
        View tab = activity.optimizedFragment.getView();
        // The first row's btn_result carries the action_label text, "Turn off".
        View turnOff = ((RecyclerView) tab.findViewById(R.id.rv_repair)).getChildAt(0).findViewById(R.id.btn_result);
        assertEquals("Turn off", ((TextView) turnOff).getText().toString());
        turnOff.performClick();
        // Plain idle is enough here; no clock advance is needed for this flow to reach the bottom
        // bar.
        for (int i = 0; i < 500 && tab.findViewById(R.id.ll_bottom).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED));
        // After the optimization is applied, the count is dropped from the second tab's title.
        assertEquals("To optimize", activity.tabLayout.V(1).getText().toString());
    }

    @Test
    public void optimizationCompletesWhenAnotherWasAlreadyApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        // There are two optimization items, and the second already has is_repaired true.
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson("{\"status\":\"FINISH\",\"diag_data\":["
                + "{\"item_no\":\"170701\",\"item_name\":\"Developer options\",\"parent_name\":\"System\",\"diag_result\":\"1\",\"errors\":"
                + "[{\"error_no\":\"t01011001\",\"repair_info\":[{\"repair_no\":\"0102\",\"repair_type\":1,"
                + "\"is_auto\":false,\"repair_name\":\"Turn off developer options\",\"action_label\":\"Turn off\"}]}]},"
                + "{\"item_no\":\"010101\",\"item_name\":\"Screen timeout\",\"parent_name\":\"Display\",\"diag_result\":\"1\",\"errors\":"
                + "[{\"error_no\":\"t01010101\",\"repair_info\":[{\"repair_no\":\"0103\",\"repair_type\":1,"
                + "\"is_auto\":false,\"is_repaired\":true,\"repair_name\":\"Shorten screen timeout\",\"action_label\":\"Shorten\"}]}]}]}",
                DetectResultBean.class), false);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View tab = activity.optimizedFragment.getView();
        RecyclerView list = tab.findViewById(R.id.rv_repair);
        // Both items are listed, including the one already repaired.
        assertEquals(2, list.getChildCount());
        View turnOff = null;
        // The loop keeps the last row whose button is visible. The test expects only the
        // developer-options row to show its button; if none is visible, turnOff stays null and the
        // cast fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.btn_result);
            if (button.getVisibility() == View.VISIBLE) {
                turnOff = button;
            }
        }
        assertEquals("Turn off", ((TextView) turnOff).getText().toString());
        turnOff.performClick();
        for (int i = 0; i < 500 && tab.findViewById(R.id.ll_bottom).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The bottom bar appears after this one click, because the other item already counted as
        // repaired.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED));
    }

    @Test
    public void anItemWhoseTwoRepairsBothFailIsListedOnceAsItsOwnFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no task is registered for 9998 and 9999, so the engine answers both FAILED
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson("{\"status\":\"FINISH\",\"diag_data\":["
                + "{\"item_no\":\"170701\",\"item_name\":\"USB debugging\",\"diag_result\":\"1\",\"errors\":"
                + "[{\"error_no\":\"t01011001\",\"repair_info\":[{\"repair_no\":\"9998\",\"repair_type\":0,"
                + "\"is_auto\":true,\"repair_name\":\"First\"},{\"repair_no\":\"9999\",\"repair_type\":0,"
                + "\"is_auto\":true,\"repair_name\":\"Second\"}]}]}]}", DetectResultBean.class), false);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ResultAbnormalFragment abnormal = activity.abnormalFragment;

        abnormal.btnOneRepair.performClick();
        // The loop polls until the first entry's repair type changes from 3, advancing the clock
        // by 100 ms each round.
        for (int i = 0; i < 500 && abnormal.repairableList.get(0).getRepairType() == 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A further 3 s of looper time lets delayed UI updates after the failure finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two failed repairs on one item leave a single entry with type 4. repairState is back at
        // 0, and the one-key button is hidden.
        assertEquals(1, abnormal.repairableList.size());
        assertEquals(4, abnormal.repairableList.get(0).getRepairType());
        assertEquals(0, abnormal.repairState);
        assertEquals(View.GONE, abnormal.btnOneRepair.getVisibility());
    }
}
