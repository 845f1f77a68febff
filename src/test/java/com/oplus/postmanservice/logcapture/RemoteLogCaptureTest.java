package com.oplus.postmanservice.logcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.ui.RemoteLogCaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Remote log capture: the screen (action oplus.intent.action.REMOTE_LOG_CAPTURE) binds the vendor
 * log service (its stand-in here), shows the running capture, and its submit button stops it, which
 * makes the log service pack the capture into the folder that the upload zips.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogCaptureTest {

    @Test
    public void screenShowsTheRunningCaptureAndSubmitStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent olc = new Intent("com.oplus.olc.action.LOG_CORE_SERVICE").setPackage("com.oplus.olc");
        LogCoreService logService = Robolectric.setupService(LogCoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(olc,
                new ComponentName("com.oplus.olc", LogCoreService.class.getName()), logService.onBind(olc));

        ActivityController<RemoteLogCaptureActivity> screen = Robolectric.buildActivity(RemoteLogCaptureActivity.class,
                new Intent("oplus.intent.action.REMOTE_LOG_CAPTURE").setPackage(app.getPackageName())).setup();
        TextView status = screen.get().findViewById(R.id.tv_grab_status);
        // a capture of one category, started as the upload service restarts a continued capture
        SharedPrefsUtils.put(app, "log_capture_shared_data", "log_category", "remote");
        assertTrue(OlcHelper.INSTANCE.sendLogCatch());
        LogCaptureHelper.recordCatchStartTime();
        Thread.sleep(20);
        LogCaptureHelper.syncOlcTime();
        screen.pause().resume();
        await(() -> app.getString(R.string.log_grabbing).contentEquals(status.getText()));

        screen.get().findViewById(R.id.btn_submit).performClick();
        await(() -> LogCaptureHelper.getRemoteLogDuration() == 0);
        assertEquals(0, new JSONObject(OlcHelper.sendGetLogParams()).getInt("status"));
        File packed = new File(LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker(), "capture.txt");
        assertTrue(packed.isFile());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
