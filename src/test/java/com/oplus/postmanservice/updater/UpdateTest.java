/*
 * Runs the app's update paths against an UpdateServer started once for the class. Its URL reaches
 * the app through the plugin_debug and plugin_update_url system properties, set before every test.
 * The server records each request in requests, which is cleared before each test so the tests can
 * assert the order of calls. Background work is driven by idling the main looper in 100 ms steps
 * while waiting on a latch or on requests, for at most 100 rounds. The tests cover a plug-in
 * download refused for its signature, the app-store token and version check with its dialog, the
 * plug-in check started by binding DetectRepairService, and SAU with no update.
 */
package com.oplus.postmanservice.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.communication.service.DetectRepairService;
import com.oplus.postmanservice.plugin.manager.PluginHelper;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateActivity;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateListener;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager;
import com.oplus.postmanservice.updater.appcenter.UpdateDto;
import com.oplus.postmanservice.updater.sau.SauCheckActivity;
import com.oplus.postmanservice.updater.sau.SauUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import updateserver.UpdateServer;

/**
 * Updates from the program's start against the stand-in update server that the plugin_debug /
 * plugin_update_url properties point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "updateserver")
public class UpdateTest {
    /** One server for the class (left running): the app reads the update host once per process. */
    private static UpdateServer server;

    @Before
    public void pointTheAppAtTheUpdateServer() throws Exception {
        if (server == null) {
            server = new UpdateServer(0);
        }
        SystemProperties.set("plugin_debug", "true");
        // The properties are set again before every test, because Robolectric resets system
        // properties between tests while the static server keeps running.
        SystemProperties.set("plugin_update_url", server.getUrl());
        // Clearing the list makes requests.get(0) the first call this test causes.
        server.requests.clear();
        // a plug-in update that an earlier test's screen started ends, as that screen's close ends it
        UpdateManager.getInstance().release();
    }

    /**
     * Builds in memory a zip with config.json, whose UUID and nickname come from version, and one
     * plugin entry named plugin.apk. The plugin.apk entry holds plain text rather than an APK.
     */
    private static byte[] pluginZip(String version, String area) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(("{\"UUID\":\"detectrepair-plugin-" + version + "\",\"UUID_NickName\":\"" + version
                    + "\",\"plugins\":[{\"partKey\":\"detectrepair-plugin\",\"apkName\":\"plugin.apk\","
                    + "\"deviceType\":\"phone\",\"area\":\"" + area + "\"}]}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("plugin.apk"));
            zip.write("altered plug-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void pluginUpdateDownloadsTheNewerPluginAndRefusesItsBadSignature() throws Exception {
        PluginHelper.getInstance().awaitPrepared();
        // The area is picked from isExpVersion so the config matches the running build. The
        // signature published with the zip does not match it, so the update must be refused.
        server.publishPlugin("detectrepair-plugin", "1.0.1", pluginZip("1.0.1", JudgeUtils.isExpVersion() ? "foreign" : "domestic"),
                "bm90IGEgc2lnbmF0dXJlIG9mIHRoaXMgemlw");
        CountDownLatch ended = new CountDownLatch(1);
        AtomicReference<String> events = new AtomicReference<>("");
        UpdateManager.getInstance().checkUpdate(new UpdateListenerAdapter() {
            @Override
            public void onStart() {
                events.set(events.get() + "start ");
            }

            @Override
            public void onCompleted() {
                events.set(events.get() + "completed");
                ended.countDown();
            }
        }, false, true, false);
        // Each round runs 100 ms of main-looper time and then waits up to 50 ms of real time for
        // the latch. After 100 rounds the loop gives up and the assertions report the failure.
        for (int i = 0; i < 100 && ended.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ended.await(50, TimeUnit.MILLISECONDS);
        }

        // Only onStart and onCompleted are recorded. The check must end normally with "completed"
        // even though the plug-in was refused.
        assertEquals("start completed", events.get());
        assertTrue(server.requests.get(0).startsWith("/api/tool/plugin/checkUpdate "));
        assertTrue(server.requests.get(0).contains("\"tool\":\"DIAG_SERVICE\""));
        // The second request is the download of the zip path that publishPlugin set up for 1.0.1.
        assertEquals("/files/detectrepair-plugin-1.0.1.zip", server.requests.get(1));
        PluginHelper.getInstance().refreshInstalledPlugins();
        // After the refresh, the installed config's d field still holds 1.0.0 rather than 1.0.1,
        // so the refused plug-in was not installed.
        assertEquals("1.0.0", PluginHelper.getInstance().getInstalledPluginConfig().d);
        // The plug-in updater must not still be busy once the refused update has ended.
        assertFalse(UpdateManager.getInstance().pluginUpdater.isUpdating());
    }

    @Test
    public void appStoreUpdateAsksTokenAndVersionThenItsDialogOpensTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token expires 3,600,000 ms, or one hour, after now, so it is still valid for this
        // test.
        server.grantToken(context.getPackageName(), "token-1", 4, System.currentTimeMillis() + 3_600_000L);
        server.publishApp(context.getPackageName(), 16000003, "16.0.3", 2048);
        CountDownLatch found = new CountDownLatch(1);
        AtomicReference<UpdateDto> update = new AtomicReference<>();
        AppCenterUpdateManager.getInstance().registerUpdateListener(new AppCenterUpdateListener() {
            @Override
            public void updateFoundBefore(UpdateDto updateDto) {
            }

            @Override
            public void updateFound(UpdateDto updateDto) {
                update.set(updateDto);
                found.countDown();
            }
        });

        // Unlike the plug-in test's false, true, false, these flags lead to the app-store requests
        // asserted below.
        UpdateManager.getInstance().checkUpdate(new UpdateListenerAdapter(), true, false, false);
        for (int i = 0; i < 100 && found.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            found.await(50, TimeUnit.MILLISECONDS);
        }

        assertEquals(16000003, update.get().getVerCode());
        assertTrue(server.requests.get(0).startsWith("/api/app/store/token "));
        assertTrue(server.requests.get(1).startsWith("/api/app/store/checkUpdate "));
        // The app sends its own version code, 16000002, which is one below the published 16000003,
        // so the server has a newer version to offer.
        assertTrue(server.requests.get(1).contains("\"verCode\":16000002"));

        // The activity gets the found update's version name and size as extras, as the dialog
        // shows them.
        Intent intent = new Intent(context, AppCenterUpdateActivity.class)
                .putExtra("key_last_app_version_name", update.get().getVerName())
                .putExtra("key_last_app_apk_size", update.get().getSize());
        AppCenterUpdateActivity activity = Robolectric.buildActivity(AppCenterUpdateActivity.class, intent)
                .setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the one that opens the store. Idling lets its click handling run.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent is ACTION_VIEW with data naming this package, and the activity
        // finishes once the store is opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(context.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindingTheDetectRepairServiceAsksForThePluginUpdate() throws Exception {
        PluginHelper.getInstance().awaitPrepared();
        // Binding the freshly created service is what starts the plug-in update check.
        Robolectric.buildService(DetectRepairService.class).create().bind();
        // The loop runs until the first request has arrived and the plug-in updater has stopped,
        // for at most 100 rounds of 100 ms of looper time plus 50 ms of real sleep.
        for (int i = 0; i < 100 && (server.requests.isEmpty() || UpdateManager.getInstance().pluginUpdater.isUpdating()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertTrue(server.requests.get(0).startsWith("/api/tool/plugin/checkUpdate "));
    }

    @Test
    public void sauUpdaterHearsNoUpdateAndItsScreenPutsTheUpdateOff() {
        Context context = RuntimeEnvironment.getApplication();
        // With sau_complete set to true, SauUpdater's start reports sau_complete and then clears
        // the flag.
        SharedPrefsUtils.putBoolean("sau_complete", true);
        SauUpdater updater = SauUpdater.getInstance();
        // Idling runs the work that getInstance posted to the main looper, including the no-update
        // answer.
        shadowOf(Looper.getMainLooper()).idle();

        // The tracking events are read back from the log under tag OplusTrack and matched as text.
        String events = ShadowLog.getLogsForTag("OplusTrack").toString();
        assertTrue(events.contains("update_type/sau_update {has_update=false}"));
        assertTrue(events.contains("update_type/sau_complete"));
        assertFalse(SharedPrefsUtils.getBoolean("sau_complete", true));
        // With no update found, no update screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SauCheckActivity activity = Robolectric.buildActivity(SauCheckActivity.class).setup().get();
        TextView later = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_update);
        // The later button's text comes from the SAU library's own string resource.
        assertEquals(context.getString(com.oplus.sau.common.R.string.sau_dialog_upgrade_later), later.getText().toString());
        later.performClick();
        assertTrue(activity.isFinishing());
        // After later is clicked, getInstance returns a new SauUpdater, so the screen let go of
        // the old instance.
        assertNotSame(updater, SauUpdater.getInstance());
    }
}
