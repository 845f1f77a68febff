package com.oplus.postmanservice.remotediagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.google.gson.Gson;
import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.logcapture.OlcHelper;
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo;
import com.oplus.postmanservice.remotediagnosis.http.RemoteApiService;
import com.oplus.postmanservice.remotediagnosis.http.RemoteResult;
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity;
import com.oplus.postmanservice.remotediagnosis.ui.privacy.PersonalInfoDetailListActivity;
import com.oplus.postmanservice.remotediagnosis.ui.privacy.PrivacyActivity;
import com.oplus.postmanservice.remotediagnosis.ui.voucher.VoucherUploadHelper;
import com.oplus.postmanservice.remotediagnosis.ui.voucher.VoucherZoomActivity;
import com.oplus.postmanservice.remotediagnosis.ui.verify.RemoteVerifyActivity;
import com.oplus.postmanservice.sensor.view.ProximitySensorCustomView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import configserver.RemoteConfigServer;
import remoteserver.RemoteDiagnosisServer;

/**
 * Remote verify and the remote diagnosis session against the stand-in server, which the region
 * config points the app at: the code goes up encrypted, the answer's ConnectInfo opens the web
 * socket, and the manager's protocol chain answers the server's hello with the session key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"configserver", "remoteserver"})
public class RemoteDiagnosisSessionTest {
    private final ExecutorService serverSide = Executors.newSingleThreadExecutor();
    // destroyed after each test as the system destroys finished screens: a screen left alive keeps
    // its session listener, and would answer (and end) the next test's session
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ConnectInfo session;
    // one server for the process, as the app's remote API reads its URL and key once
    private static RemoteDiagnosisServer server;
    private static RemoteConfigServer config;

    @Before
    public void startServers() throws Exception {
        if (server != null) {
            return;
        }
        server = new RemoteDiagnosisServer();
        config = new RemoteConfigServer(0);
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", config.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "EUEX");
        config.putConfig("EUEX", new Gson().toJson(server.config()));
        RemoteConfigManager.getInstance().loadConfig().blockingFirst();
    }

    @After
    public void stopServers() throws Exception {
        screens.forEach(ActivityController::destroy);
        // the manager closes its socket a second after disconnect, on the app's pool behind its other
        // work: a test whose screen ended the session waits for that close; a second disconnect
        // would close the next test's socket instead
        if (!server.awaitClosed(3)) {
            RemoteDiagnosisManager.getInstance().disconnect();
            server.awaitClosed(20); // bounded: a pool that is full drops the close
        }
        serverSide.shutdownNow();
    }

    /**
     * The verify screen as the settings row opens it: the user agrees (consent reported), types
     * the code, which goes up encrypted; the answer's ConnectInfo opens the web socket, the
     * diagnosis screen starts and the protocol chain answers the server's hello with the session
     * key. The same code typed again is refused as used.
     */
    @Test
    public void verifyScreenOpensTheSessionAndThePhoneAnswersTheHello() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "oplus_customize_cta_user_experience", 1);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
        RemoteVerifyActivity screen = open(Robolectric.buildActivity(RemoteVerifyActivity.class,
                new Intent("com.oplus.postmanservice.remotediagnosis.verify").setPackage(app.getPackageName()))).get();
        ShadowDialog.getLatestDialog().findViewById(com.support.dialog.R.id.statement_bottom_button).performClick();
        assertTrue(onServer(() -> server.authorizations().poll(10, TimeUnit.SECONDS)).contains("AGREE"));

        String code = server.newVerifyCode();
        EditText input = screen.findViewById(com.support.appcompat.R.id.code_input_edit);
        input.setText(code);
        assertTrue(onServer(() -> server.verifyRequests().poll(10, TimeUnit.SECONDS)).contains(code));
        assertTrue(onServer(() -> server.awaitSocket(10)));
        server.received().clear(); // what the last session sent while it closed
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(RemoteDiagnosisActivity.class.getName(), started.getComponent().getClassName());
        String clientHello = onServer(() -> server.hello(10));
        assertTrue(clientHello.contains("client_hello"));
        assertFalse(new JSONObject(clientHello).getString("data").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        input.setText("");
        input.setText(code);
        TextView wrong = screen.findViewById(R.id.remote_verify_wrong);
        onServer(() -> server.verifyRequests().poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && wrong.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.verification_used), wrong.getText().toString());
    }

    /**
     * The server asks for a log capture: the diagnosis screen asks the user, who agrees, and the
     * capture is started on the log service and confirmed to the server; web_quit closes the
     * screen.
     */
    @Test
    public void diagnosisScreenStartsTheRequestedLogCaptureAndQuitsOnWebQuit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent olc = new Intent("com.oplus.olc.action.LOG_CORE_SERVICE").setPackage("com.oplus.olc");
        LogCoreService logService = Robolectric.setupService(LogCoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(olc,
                new ComponentName("com.oplus.olc", LogCoreService.class.getName()), logService.onBind(olc));
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);

        server.send("{\"command\":\"prepare_log\",\"protocol_version\":\"1.0\",\"id\":\"" + session.getId()
                + "\",\"auth_id\":\"auth-1\",\"types\":[\"remote\"]}");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject confirm = new JSONObject(onServer(() -> server.receiveCommand("prepare_log_result", 10)));
        assertEquals("0", confirm.getString("result"));
        assertEquals("auth-1", confirm.getString("authId"));
        assertEquals(1, new JSONObject(OlcHelper.sendGetLogParams()).getInt("status"));

        server.send("{\"command\":\"web_quit\",\"protocol_version\":\"1.0\"}");
        idleUntil(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        OlcHelper.sendCancelLog();
    }

    /**
     * A log request that names no log type still reaches the user, whose refusal goes back to the
     * server under the request's auth id.
     */
    @Test
    public void logRequestWithoutTypesStillAsksTheUser() throws Exception {
        openSession(RuntimeEnvironment.getApplication());
        server.send("{\"command\":\"prepare_log\",\"protocol_version\":\"1.0\",\"id\":\"" + session.getId()
                + "\",\"auth_id\":\"auth-2\",\"types\":[]}");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject refused = new JSONObject(onServer(() -> server.receiveCommand("prepare_log_result", 10)));
        assertEquals("1", refused.getString("result"));
        assertEquals("auth-2", refused.getString("authId"));
    }

    /**
     * The privacy screen from the diagnosis screen's menu: its list entry opens the personal info
     * list (app version shown); switching remote diagnosis off asks first, and "still closed"
     * withdraws the agreement and closes the screen, so the diagnosis screen ends the session.
     */
    @Test
    public void privacyScreenWithdrawsTheAgreementAndTheSessionEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);
        assertFalse(screen.get().isFinishing());
        shadowOf(screen.get()).clickMenuItem(R.id.start_privacy);
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PrivacyActivity> privacy = open(Robolectric.buildActivity(PrivacyActivity.class, open));
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                privacy.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        settings.findPreference("policy_list").performClick();
        Intent list = shadowOf(privacy.get()).getNextStartedActivity();
        assertEquals(PersonalInfoDetailListActivity.class.getName(), list.getComponent().getClassName());
        TextView version = Robolectric.buildActivity(PersonalInfoDetailListActivity.class, list).setup().get()
                .findViewById(R.id.tv_list_app_version);
        assertTrue(version.getText().toString().startsWith(app.getString(R.string.act_app_version)));

        Thread.sleep(1100); // past the screen's double-tap guard (wall clock)
        TwoStatePreference remote = settings.findPreference("remote_diagnosis_switch");
        remote.performClick();
        assertTrue(remote.isChecked()); // not yet: the user is asked
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(remote.isChecked());
        assertFalse(SharedPrefsUtils.getBoolean(app, "remote_diagnosis_permission", "is_agree", true));
        assertTrue(privacy.get().isFinishing());

        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }

    /**
     * The server asks for proof photos: the diagnosis screen shows the voucher screen; the user
     * picks a photo from the gallery, opens it full size, and submits it; the photo goes AES
     * encrypted to the pre-signed URL, and the result to the server carries the key that opens it.
     */
    @Test
    public void voucherScreenUploadsTheEncryptedPhotoToThePresignedUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);
        server.send("{\"command\":\"smuggling_proof_upload\",\"protocol_version\":\"1.0\",\"tmp_record_id\":\"r1\","
                + "\"proof_collects\":[{\"file_key\":\"k1\",\"pre_sign_url\":\"" + server.proofUploadUrl("p1") + "\"}]}");
        idleUntil(() -> screen.get().findViewById(R.id.btn_voucher) != null);
        byte[] photo = "a photo of the box".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://gallery/photos/1"); // a gallery hands a content URI
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));

        screen.get().findViewById(R.id.iv_voucher_1).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1); // gallery
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.iv_voucher_1).performClick();
        Intent zoom = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(VoucherZoomActivity.class.getName(), zoom.getComponent().getClassName());
        open(Robolectric.buildActivity(VoucherZoomActivity.class, zoom));

        screen.get().findViewById(R.id.btn_voucher).performClick();
        JSONObject result = new JSONObject(onServer(() -> server.receiveCommand("smuggling_proof_upload_result", 10)));
        assertEquals("OK", result.getString("uploadStatus"));
        assertEquals("r1", result.getString("tmp_record_id"));
        String keyAndIv = result.getString("decry_key");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv.substring(0, 32).getBytes(), "AES"),
                new IvParameterSpec(keyAndIv.substring(32).getBytes()));
        assertArrayEquals(photo, cipher.doFinal(server.proof("p1")));
        TextView status = screen.get().findViewById(R.id.tv_voucher_status);
        idleUntil(() -> app.getString(R.string.voucher_submit_success).contentEquals(status.getText()));
        assertEquals(app.getString(R.string.voucher_submit_success), status.getText().toString());
    }

    /**
     * A photo whose stream hands its bytes over in pieces, saying only what each piece holds
     * (available()), still goes up as one AES/CTR stream that the key opens.
     */
    @Test
    public void photoReadInPiecesUploadsAsOneCipherStream() throws Exception {
        byte[] photo = new byte[20000];
        new Random(7).nextBytes(photo);
        Uri picked = Uri.parse("content://gallery/photos/2");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(photo) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        return super.read(b, off, Math.min(len, 4096));
                    }

                    @Override
                    public synchronized int available() {
                        return Math.min(super.available(), 4096);
                    }
                });
        String key = VoucherUploadHelper.generateKey();
        String iv = VoucherUploadHelper.generateIv();
        VoucherUploadHelper.encryptUpload(server.proofUploadUrl("p2"), picked, key, iv).blockingLast();
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        assertArrayEquals(photo, cipher.doFinal(server.proof("p2")));
    }

    /**
     * The server runs a detect: the screen shows it running, each result goes to the server and,
     * at the end, all of them to the detectInfo URL; the server then offers the repair the check
     * found, the user taps it, and the repair's result goes back to the server; a later real-time
     * check still opens its check screen.
     */
    @Test
    public void serverDetectIsUploadedAndTheTappedRepairIsSentBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);
        server.detectInfos().clear();
        server.send("{\"command\":\"mobile_detect\",\"protocol_version\":\"1.0\","
                + "\"categories\":[{\"id\":\"stability\",\"detecting_num\":[\"170701\"]}]}");
        TextView status = screen.get().findViewById(R.id.remote_diagnosis_status_text);
        idleUntil(() -> app.getString(R.string.auto_detecting).contentEquals(status.getText()));
        assertEquals(app.getString(R.string.auto_detecting), status.getText().toString());
        JSONObject item = new JSONObject(onServer(() -> server.receiveCommand("mobile_detect_result", 30)))
                .getJSONArray("diag_data").getJSONObject(0);
        assertEquals("170701", item.getString("item_no"));
        String uploaded = onServer(() -> server.detectInfos().poll(30, TimeUnit.SECONDS));
        assertTrue(uploaded, uploaded.contains("\"error_no\":\"t01011001\""));
        idleUntil(() -> app.getString(R.string.diagnosed).contentEquals(status.getText()));
        assertEquals(app.getString(R.string.diagnosed), status.getText().toString());

        server.send("{\"command\":\"mobile_detect_repair\",\"protocol_version\":\"1.0\",\"repair_items\":[\"0102\"]}");
        idleUntil(() -> screen.get().findViewById(R.id.tv_repair_status) != null);
        screen.get().findViewById(R.id.tv_repair_status).performClick();
        JSONObject repaired = new JSONObject(onServer(() -> server.receiveCommand("mobile_detect_repair_result", 30)))
                .getJSONArray("result").getJSONObject(0);
        assertEquals("0102", repaired.getString("repair_item"));
        assertEquals("SUCCESS", repaired.getString("result"));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1));
        assertEquals("0", proximityCheck());
    }

    /** The server's real-time health check runs the items and answers with their results. */
    @Test
    public void realtimeDetectAnswersTheHealthCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        openSession(app);
        server.send("{\"command\":\"mobile_detect_remote\",\"protocol_version\":\"1.0\",\"detecting_num\":[\"170701\"]}");
        JSONObject answer = new JSONObject(onServer(() -> server.receiveCommand("mobile_detect_remote_result", 30)));
        assertEquals("1", answer.getString("status"));
        JSONObject item = new JSONArray(answer.getString("healthCheck")).getJSONObject(0);
        assertEquals("170701", item.getString("item_no"));
        assertEquals("1", item.getString("diag_result"));
    }

    /**
     * The server cancels a real-time check that waits for the user on the check screen: the check
     * stops, its screen closes and the engine is idle again, while the session's screen stays; a
     * later real-time check still opens its check screen, and web_quit ends the session.
     */
    @Test
    public void cancelStopsTheRunningRealtimeDetect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);
        server.send("{\"command\":\"mobile_detect_remote\",\"protocol_version\":\"1.0\",\"detecting_num\":[\"100201\"]}");
        try (CheckScreen check = CheckScreen.shown(null)) {
            CheckCategoryManager checking = CheckCategoryManager.getInstance(app);
            CheckScreen.await(() -> checking.checkStatus != 0 ? checking : null);

            server.send("{\"command\":\"cancel_mobile_detect\",\"protocol_version\":\"1.0\"}");
            CheckScreen.await(() -> check.screen.get().isFinishing() && checking.checkStatus == 0 ? check : null);
            assertEquals(DetectTypeEnum.IDLE_DIAGNOSIS, DetectFilter.getCurrentDetectType());
            assertFalse(screen.get().isFinishing());

            assertEquals("0", proximityCheck());
            server.send("{\"command\":\"web_quit\",\"protocol_version\":\"1.0\"}");
            idleUntil(() -> screen.get().isFinishing());
            assertTrue(screen.get().isFinishing());
        }
    }

    /**
     * The session asks for no signature: the heart beat is answered as signed, and twenty seconds
     * without one make the phone open the session's socket again.
     */
    @Test
    public void heartBeatIsAnsweredAndItsSilenceReopensTheSocket() throws Exception {
        openSession(RuntimeEnvironment.getApplication());
        server.send("{\"command\":\"heart_beat\",\"protocol_version\":\"1.0\"}");
        JSONObject beat = new JSONObject(onServer(() -> server.receiveCommand("heart_beat_result", 10)));
        assertEquals("1", beat.getString("status"));
        assertEquals("1", beat.getString("sign_status"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(onServer(() -> server.awaitSocket(10)));
    }

    /**
     * A socket cut off is opened again; when the server can't be reached, the screen says the
     * server quit and closes.
     */
    @Test
    public void lostSocketIsReopenedAndAnUnreachableServerEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemoteDiagnosisActivity> screen = openSession(app);
        server.drop(false);
        assertTrue(onServer(() -> server.awaitSocket(10)));
        assertFalse(screen.get().isFinishing());

        server.drop(true);
        try {
            idleUntil(() -> screen.get().isFinishing());
        } finally {
            server.drop(false);
        }
        assertTrue(screen.get().isFinishing());
        assertEquals(app.getString(R.string.web_quit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500); // the manager closes its socket a second after the quit: this one, not the next test's
    }

    /** The server's master clear opens the system's erase screen. */
    @Test
    public void masterClearOpensTheErasePhoneScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openSession(app);
        server.send("{\"command\":\"mobile_masterclear\",\"protocol_version\":\"1.0\"}");
        Intent erase = CheckScreen.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("oplus.intent.action.settings.RECOVERY_DATA", erase.getAction());
        assertEquals("com.android.settings", erase.getPackage());
    }

    /**
     * The server checks the proximity sensor on its check screen: the user holds a hand near and
     * confirms; the item's result as the server received it.
     */
    private String proximityCheck() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        server.send("{\"command\":\"mobile_detect_remote\",\"protocol_version\":\"1.0\",\"detecting_num\":[\"100301\"]}");
        try (CheckScreen check = CheckScreen.shown(null)) {
            ProximitySensorCustomView card = check.view(ProximitySensorCustomView.class);
            CheckScreen.await(() -> shadowOf(sensors).getListeners().isEmpty() ? null : sensors);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY), new float[] {0f}).build());
            View near = card.findViewById(R.id.check_status_change);
            CheckScreen.await(() -> near.getVisibility() == View.VISIBLE ? near : null);
            card.findViewById(R.id.positive_view).performClick();
            JSONObject answer = new JSONObject(onServer(() -> server.receiveCommand("mobile_detect_remote_result", 30)));
            JSONObject item = new JSONArray(answer.getString("healthCheck")).getJSONObject(0);
            assertEquals("100301", item.getString("item_no"));
            return item.getString("diag_result");
        }
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup();
    }

    /**
     * Opens a session as the verify screen does, once the user agreed; waits for the hello, then
     * opens the diagnosis screen as the verify screen does.
     */
    private ActivityController<RemoteDiagnosisActivity> openSession(Application app) throws Exception {
        SharedPrefsUtils.put(app, "remote_diagnosis_permission", "is_agree", true); // agreed on the verify screen
        RemoteResult<ConnectInfo> answer = RemoteApiService.getInstance().sendVerifyCode(server.newVerifyCode())
                .blockingFirst();
        server.verifyRequests().clear(); // taken here, so the verify test meets only its own
        RemoteDiagnosisManager.getInstance().connect(answer.getData());
        assertTrue(onServer(() -> server.awaitSocket(10)));
        server.received().clear(); // what the last session sent while it closed
        assertNotNull(onServer(() -> server.hello(10)));
        session = answer.getData();
        return open(Robolectric.buildActivity(RemoteDiagnosisActivity.class));
    }

    /** Idles the main looper until the condition holds, giving the socket's threads real time. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs a blocking server call off the main thread while the main looper keeps running. */
    private <T> T onServer(Callable<T> call) throws Exception {
        Future<T> result = serverSide.submit(call);
        for (int i = 0; i < 300 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get(1, TimeUnit.SECONDS);
    }
}
