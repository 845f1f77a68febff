package com.oplus.postmanservice.logcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.service.LogCatchStopService;
import com.oplus.postmanservice.logcapture.service.UploadLogService;
import com.oplus.postmanservice.logcapture.service.WaitWifiService;
import com.oplus.postmanservice.logcapture.service.WifiUploadJobSchedulerService;
import com.oplus.postmanservice.logcapture.ui.RemoteLogCaptureActivity;
import com.oplus.postmanservice.logcapture.ui.activity.RemoteLogCancelActivity;
import com.oplus.postmanservice.logcapture.ui.activity.RemoteLogReUploadActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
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
    private static CloudStorageServer cloud;
    private static RemoteConfigServer config;

    @BeforeClass
    public static void startServers() throws Exception {
        cloud = new CloudStorageServer();
        config = new RemoteConfigServer(0);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        cloud.close();
        config.stop();
    }

    @Test
    public void screenShowsTheRunningCaptureAndSubmitUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointAtCloud();
        cloud.uploaded().clear();
        bindLogService(app);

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
        Files.write(new File(packed.getParentFile(), "device.log").toPath(), noise(1));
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
    }

    /** The failure notification's re-upload action sends the zip again once the network is back. */
    @Test
    public void failedUploadIsSentAgainFromItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointAtCloud();
        failedUploadThenTap(app, "RemoteLog_retry.zip", 0, RemoteLogReUploadActivity.class);
        ServiceController<UploadLogService> upload = Robolectric.buildService(UploadLogService.class,
                next(shadowOf(app)::getNextStartedService, UploadLogService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !cloud.files().containsKey("RemoteLog_retry.zip"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(cloud.files().containsKey("RemoteLog_retry.zip"));
        upload.destroy();
    }

    /** The failure notification's cancel action deletes the zip that failed and the notification. */
    @Test
    public void failedUploadCancelledFromItsNotificationIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointAtCloud();
        failedUploadThenTap(app, "RemoteLog_drop.zip", 1, RemoteLogCancelActivity.class);
        await(() -> !new File(app.getExternalFilesDir(null), "zip/remote").exists());
    }

    /**
     * The cancel action of the upload's ongoing notification, tapped while the service waits for
     * the pack: the pack is deleted instead of zipped and the service stops without uploading.
     */
    @Test
    public void uploadCancelledFromItsNotificationDropsThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startCapture(app);
        assertTrue(OlcHelper.sendStopLog());
        File packed = new File(LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker());
        Files.write(new File(packed, "device.log").toPath(), noise(3));
        cloud.uploaded().clear();

        ServiceController<UploadLogService> upload = Robolectric.buildService(UploadLogService.class,
                new Intent(app, UploadLogService.class).putExtra("upload_action", 1)).create().startCommand(0, 1);
        for (int i = 0; i < 50 && shadowOf(upload.get()).getLastForegroundNotification() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        shadowOf(upload.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        upload.withIntent(next(shadowOf(app)::getNextStartedService, UploadLogService.class)).startCommand(0, 2);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(upload.get()).isStoppedBySelf();
        });
        assertFalse(packed.exists());
        assertTrue(cloud.uploaded().isEmpty());
        upload.destroy();
    }

    /**
     * A zip of an earlier capture, queued for upload without a network: the cloud SDK fails the
     * upload and the upload service posts its failure notification (id 202), whose action (0
     * re-upload, 1 cancel) the user taps; the screen it opens removes the notification.
     */
    private static void failedUploadThenTap(Application app, String zipName, int action,
            Class<? extends Activity> screen) throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        File zip = new File(app.getExternalFilesDir(null), "zip/remote/" + zipName);
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), noise(2));
        ServiceController<UploadLogService> upload = Robolectric.buildService(UploadLogService.class,
                new Intent(app, UploadLogService.class).putExtra("upload_action", 3)
                        .putExtra("upload_log_path", "remote/" + zipName)).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(202) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        Notification failed = shadowOf(notifications).getNotification(202);
        assertNotNull(failed);
        assertTrue(zip.isFile());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        upload.destroy();
        failed.actions[action].actionIntent.send();
        Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).create();
        assertNull(shadowOf(notifications).getNotification(202));
    }

    /** Hands the log service stand-in's binder to the bind of its intent, as the device does. */
    public static void bindLogService(Application app) {
        Intent olc = new Intent("com.oplus.olc.action.LOG_CORE_SERVICE").setPackage("com.oplus.olc");
        LogCoreService logService = Robolectric.setupService(LogCoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(olc,
                new ComponentName("com.oplus.olc", LogCoreService.class.getName()), logService.onBind(olc));
    }

    /**
     * Points the remote config at the cloud server. One cloud server serves the whole class, since
     * the app's cloud SDK keeps the first server it is given for the process.
     */
    private static void pointAtCloud() {
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", config.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "EUEX");
        config.putConfig("EUEX", "{\"dfx_diag_ostorage_url\":\"" + cloud.url() + "\"}");
        RemoteConfigManager.getInstance().loadConfig().blockingFirst();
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

    /**
     * The capture's timeout: the log service packs the capture and starts the stop service named
     * in the capture request, whose notification offers the upload; its cancel action gives the
     * capture up, deletes the pack and resets the capture's times.
     */
    @Test
    public void captureTimeoutNotifiesAndItsCancelDeletesThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LogCatchStopService> stop = timedOutCapture(app);
        File packed = new File(LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker());
        assertTrue(new File(packed, "capture.txt").isFile());
        Notification shown = shadowOf(stop.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.log_grab_timeout), shown.extras.getString(Notification.EXTRA_TITLE));

        shown.actions[1].actionIntent.send();
        stop.withIntent(next(shadowOf(app)::getNextStartedService, LogCatchStopService.class)).startCommand(0, 2);
        assertTrue(shadowOf(stop.get()).isStoppedBySelf());
        assertTrue(shadowOf(stop.get()).isForegroundStopped());
        await(() -> !packed.exists());
        assertEquals(0, LogCaptureHelper.getRemoteLogDuration());
        stop.destroy();
    }

    /** The timeout notification's upload action opens the capture screen, which ends the timeout service. */
    @Test
    public void captureTimeoutUploadOpensTheScreenWhichEndsTheTimeoutService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LogCatchStopService> stop = timedOutCapture(app);
        shadowOf(stop.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteLogCaptureActivity.class.getName(), upload.getComponent().getClassName());

        Robolectric.buildActivity(RemoteLogCaptureActivity.class, upload).setup();
        assertNotNull(next(shadowOf(app)::getNextStoppedService, LogCatchStopService.class));
        stop.destroy();
    }

    /** A capture that runs into its timeout: the log service starts the stop service it was named. */
    private static ServiceController<LogCatchStopService> timedOutCapture(Application app) throws Exception {
        startCapture(app);
        LogCaptureHelper.syncOlcTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogCaptureHelper.getRemoteLogDurationMs() + 1000));
        return Robolectric.buildService(LogCatchStopService.class,
                next(shadowOf(app)::getNextStartedService, LogCatchStopService.class)).create().startCommand(0, 1);
    }

    /** A capture of one category on the log service stand-in, started as the remote diagnosis screen starts it. */
    private static void startCapture(Application app) {
        bindLogService(app);
        OlcManager.connectService(app);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPrefsUtils.put(app, "log_capture_shared_data", "log_category", "remote");
        assertTrue(OlcHelper.INSTANCE.sendLogCatch());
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

    /** 8 KiB that don't compress: more than the upload service's 5120-byte floor for a sound zip. */
    private static byte[] noise(long seed) {
        byte[] bytes = new byte[8192];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
