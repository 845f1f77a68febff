package com.oplus.postmanservice.logcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.service.UploadLogService;
import com.oplus.postmanservice.logcapture.service.WaitWifiService;
import com.oplus.postmanservice.logcapture.service.WifiUploadJobSchedulerService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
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

        // a capture holds more than the service's 5120-byte floor for a sound zip
        byte[] deviceLog = new byte[8192];
        new Random(1).nextBytes(deviceLog);
        Files.write(new File(packed.getParentFile(), "device.log").toPath(), deviceLog);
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

    /**
     * Submit on mobile data, waiting for WLAN: the screen starts the wait service, which schedules
     * the upload job for an unmetered network; when the job runs it ends the wait and starts the
     * upload, and the ended wait service cancels its job.
     */
    @Test
    public void submitOnMobileDataWaitsForWlanThroughTheUploadJob() {
        Application app = RuntimeEnvironment.getApplication();
        LogCaptureHelper.resetLogState();
        LogCaptureHelper.setWaitingWifi(false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        RemoteLogCaptureActivity screen = Robolectric.buildActivity(RemoteLogCaptureActivity.class,
                new Intent("oplus.intent.action.REMOTE_LOG_CAPTURE").setPackage(app.getPackageName())).setup().get();

        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog askNetwork = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.log_grab_by_wifi),
                askNetwork.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        askNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(LogCaptureHelper.isWaitingWifi());
        Intent wait = next(shadowOf(app)::getNextStartedService, WaitWifiService.class);

        ServiceController<WaitWifiService> waiting = Robolectric.buildService(WaitWifiService.class, wait).create().startCommand(0, 1);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(WifiUploadJobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());

        Robolectric.buildService(WifiUploadJobSchedulerService.class).create().get().onStartJob(null);
        assertFalse(LogCaptureHelper.isWaitingWifi());
        assertNotNull(next(shadowOf(app)::getNextStoppedService, WaitWifiService.class));
        assertEquals(1, next(shadowOf(app)::getNextStartedService, UploadLogService.class).getIntExtra("upload_action", 0));
        waiting.destroy();
        assertNull(jobs.getPendingJob(1));
    }

    /** The next started (or stopped) service intent that names the service, others skipped. */
    private static Intent next(Supplier<Intent> intents, Class<?> service) {
        for (Intent intent = intents.get(); intent != null; intent = intents.get()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getName());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
