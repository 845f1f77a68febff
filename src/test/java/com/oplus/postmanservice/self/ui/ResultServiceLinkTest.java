/*
 * Drives the result screen from a finished detection with one failed hardware item through to the
 * after-sale page. The system properties are set first, the request starts the result activity,
 * and the test builds that activity from the captured intent. It then taps the hardware row, picks
 * the first dialog choice and checks the view intent that follows.
 */
package com.oplus.postmanservice.self.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.oplus.postmanservice.self.bean.DetectResultBean;
import com.oplus.postmanservice.self.request.SelfServiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The results screen's after-sale link: a hardware fault on a phone of the brand, in a region that
 * has an after-sale page, offers the repair booking, which opens that region's page. A sandbox of its
 * own: the app reads the brand once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "aftersalelink")
public class ResultServiceLinkTest {

    @Test
    public void hardwareFaultBooksARepairOnTheRegionsPage() {
        // Both properties are set before the request or the activity exists, so their first reads
        // already see this brand and region.
        SystemProperties.set("ro.product.brand", "oppo");
        SystemProperties.set("ro.oplus.pipeline.region", "IN");
        Application app = RuntimeEnvironment.getApplication();
        // Gson fills DetectResultBean from the JSON: status FINISH, one item 090101 with
        // diag_result "1" and error t09010101, which is the row the test clicks.
        SelfServiceRequest.INSTANCE.startResultActivity(new Gson().fromJson("{\"status\":\"FINISH\",\"diag_data\":["
                + "{\"item_no\":\"090101\",\"item_name\":\"Screen\",\"diag_result\":\"1\",\"errors\":"
                + "[{\"error_no\":\"t09010101\"}]}]}", DetectResultBean.class), false);
        // The intent that startResultActivity fired is taken from the shadow application and
        // handed to Robolectric, so the activity gets the request's extras.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the posted main-thread work so the fragment's hardware list has its rows before
        // getChildAt(0) is called.
        shadowOf(Looper.getMainLooper()).idle();

        activity.abnormalFragment.rvHardware.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = choices.getAdapter();
        // Two choices are offered, and the booking comes first, which is why the click below uses
        // position 0.
        assertEquals(2, items.getCount());
        assertEquals("Book a repair", items.getItem(0).toString());
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Picking the choice starts a VIEW intent whose data is the page for region IN.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://service.example.com/in/support", page.getDataString());
    }
}
