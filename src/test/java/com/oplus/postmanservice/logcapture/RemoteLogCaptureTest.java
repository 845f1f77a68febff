package com.oplus.postmanservice.logcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.service.UploadLogService;
import com.oplus.postmanservice.logcapture.ui.RemoteLogCaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cloudserver.CloudStorageServer;
import configserver.RemoteConfigServer;

/**
 * Remote log capture: the screen (action oplus.intent.action.REMOTE_LOG_CAPTURE) binds the vendor
 * log service (its stand-in here), shows the running capture, and its submit button stops it, which
 * makes the log service pack the capture; the upload service then zips the pack and sends it to
 * the cloud storage server that the remote config names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"configserver", "cloudserver"})
public class RemoteLogCaptureTest {

    @Test
    public void screenShowsTheRunningCaptureAndSubmitUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStorageServer cloud = new CloudStorageServer();
        RemoteConfigServer config = new RemoteConfigServer(0);
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", config.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "EUEX");
        config.putConfig("EUEX", "{\"dfx_diag_ostorage_url\":\"" + cloud.url() + "\"}");
        RemoteConfigManager.getInstance().loadConfig().blockingFirst();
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

        // the upload service started as the presenter starts it once the user submits
        // kept in a local: the service's work handler holds it only weakly, as the system would hold it
        ServiceController<UploadLogService> upload = Robolectric.buildService(UploadLogService.class,
                new Intent(app, UploadLogService.class).putExtra("upload_action", 1)).create().startCommand(0, 1);
        String name = null;
        for (int i = 0; i < 100 && name == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            name = cloud.uploaded().poll(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(name, name.startsWith("RemoteLog_"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(cloud.files().get(name)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(new File(entry.getName()).getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("capture.txt"));
        upload.destroy();
        cloud.close();
        config.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
