/*
 * Tests the history screen against roomHealthCheck.db, seeded directly through the DAO. The first
 * test waits for the adapter, checks that the newest record is first, and selects a row with a
 * long press. It deletes that row from the navigation menu and confirms in the dialog, then checks
 * both the database and the adapter. It then taps the remaining row, builds ResultActivity from
 * the captured intent, closes it, and checks that the record count and result type are unchanged.
 * The second test starts with an empty database and checks the empty view and its button that
 * starts a check.
 */
package com.oplus.postmanservice.self.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.AppDatabase;
import com.oplus.postmanservice.self.bean.DetectResultInfo;
import com.oplus.postmanservice.self.bean.DetectTypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The history screen: the saved checks newest first, a long press and delete removes one from
 * roomHealthCheck.db, a tap opens the other on the results screen (init_data_type 1), which
 * updates that record, not a new one, when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultListNewActivityTest {

    /**
     * Uses the app's own database file name, so the test handle and the activity see the same
     * rows. Each call builds a new handle, which the caller must close.
     */
    private static AppDatabase database(Application app) {
        return Room.databaseBuilder(app, AppDatabase.class, "roomHealthCheck.db").allowMainThreadQueries().build();
    }

    /**
     * Builds an unsaved record; Gson parses the item JSON straight into a List of DetectTypeBean
     * through the TypeToken.
     */
    private static DetectResultInfo record(long time, String resultType, String items) {
        DetectResultInfo info = new DetectResultInfo();
        info.setStorageTime(time);
        info.setResultType(resultType);
        info.setDetectTypeBeanList(new Gson().fromJson(items, new TypeToken<List<DetectTypeBean>>() { }.getType()));
        return info;
    }

    @Test
    public void listsDeletesAndOpensSavedChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = database(app);
        // The older record, at time 1000, holds one abnormal item (digResult "1"). The newer
        // record, at time 2000, is inserted second and holds a normal item.
        db.detectTypeDao().insert(record(1000L, "1001",
                "[{\"itemName\":\"Screen\",\"itemNo\":[\"090101\"],\"digResult\":\"1\",\"repairInfo\":[]}]"));
        db.detectTypeDao().insert(record(2000L, "4000",
                "[{\"itemName\":\"Battery\",\"itemNo\":[\"030103\"],\"digResult\":\"0\"}]"));

        ResultListNewActivity activity = Robolectric.buildActivity(ResultListNewActivity.class).setup().get();
        // Waits, at most 500 rounds of idle plus 20 ms, until both rows are loaded into the
        // adapter.
        for (int i = 0; i < 500 && activity.adapter.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The record at 2000 is at position 0 even though it was inserted last, so the list is
        // ordered newest first.
        assertEquals(2000L, ((DetectResultInfo) activity.adapter.getItem(0)).getStorageTime());

        // The long-click listener is called directly, with a null view, at position 0, which
        // selects the record at 2000.
        activity.resultList.getOnItemLongClickListener().onItemLongClick(activity.resultList, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.naviMenu.findViewById(R.id.navigation_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<DetectResultInfo> left = db.detectTypeDao().getAll();
        assertEquals(1, left.size());
        assertEquals(1000L, left.get(0).getStorageTime());
        // Both the database and the adapter now hold only the record at 1000.
        assertEquals(1, activity.adapter.getCount());

        shadowOf(activity.resultList).performItemClick(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
        // init_data_type 1 tells ResultActivity to open this as a saved record.
        assertEquals(1, open.getIntExtra("init_data_type", 0));
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab shows Abnormal(1) because the Screen item has digResult "1".
        assertEquals("Abnormal(1)", result.get().tabLayout.V(0).getText().toString());
        result.pause().stop().destroy();
        // After the results screen closes, there is still one row and its type is still "1001". So
        // closing updated the opened record and did not add a new one.
        left = db.detectTypeDao().getAll();
        assertEquals(1, left.size());
        assertEquals("1001", left.get(0).getResultType());
        db.close();
    }

    @Test
    public void withoutSavedChecksItOffersToStartOne() throws Exception {
        ResultListNewActivity activity = Robolectric.buildActivity(ResultListNewActivity.class).setup().get();
        // Loading may finish later, so the test waits for the empty view to become visible before
        // checking the list is hidden.
        for (int i = 0; i < 500 && activity.noDataView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.noDataView.getVisibility());
        assertEquals(View.GONE, activity.resultList.getVisibility());

        // The button in the empty view starts SelfServiceMainActivity.
        activity.findViewById(R.id.no_data_to_start_check).performClick();
        assertEquals(SelfServiceMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
