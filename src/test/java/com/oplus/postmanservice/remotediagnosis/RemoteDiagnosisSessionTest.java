package com.oplus.postmanservice.remotediagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.google.gson.Gson;
import com.oplus.olc.coreservice.LogCoreService;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.logcapture.OlcHelper;
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo;
import com.oplus.postmanservice.remotediagnosis.http.RemoteApiService;
import com.oplus.postmanservice.remotediagnosis.http.RemoteResult;
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity;
import com.oplus.postmanservice.remotediagnosis.ui.privacy.PersonalInfoDetailListActivity;
import com.oplus.postmanservice.remotediagnosis.ui.privacy.PrivacyActivity;
import com.oplus.postmanservice.remotediagnosis.ui.verify.RemoteVerifyActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        RemoteDiagnosisManager.getInstance().disconnect();
        Thread.sleep(1500); // the manager closes its socket a second after disconnect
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
        RemoteVerifyActivity screen = Robolectric.buildActivity(RemoteVerifyActivity.class,
                new Intent("com.oplus.postmanservice.remotediagnosis.verify").setPackage(app.getPackageName()))
                .setup().get();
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
        ConnectInfo session = openSession(app);
        ActivityController<RemoteDiagnosisActivity> screen =
                Robolectric.buildActivity(RemoteDiagnosisActivity.class).setup();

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
     * The privacy screen from the diagnosis screen's menu: its list entry opens the personal info
     * list (app version shown); switching remote diagnosis off asks first, and "still closed"
     * withdraws the agreement and closes the screen, so the diagnosis screen ends the session.
     */
    @Test
    public void privacyScreenWithdrawsTheAgreementAndTheSessionEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openSession(app);
        ActivityController<RemoteDiagnosisActivity> screen =
                Robolectric.buildActivity(RemoteDiagnosisActivity.class).setup();
        assertFalse(screen.get().isFinishing());
        shadowOf(screen.get()).clickMenuItem(R.id.start_privacy);
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class, open).setup();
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

    /** Opens a session as the verify screen does, once the user agreed; waits for the hello. */
    private ConnectInfo openSession(Application app) throws Exception {
        SharedPrefsUtils.put(app, "remote_diagnosis_permission", "is_agree", true); // agreed on the verify screen
        RemoteResult<ConnectInfo> answer = RemoteApiService.getInstance().sendVerifyCode(server.newVerifyCode())
                .blockingFirst();
        server.verifyRequests().clear(); // taken here, so the verify test meets only its own
        RemoteDiagnosisManager.getInstance().connect(answer.getData());
        assertTrue(onServer(() -> server.awaitSocket(10)));
        server.received().clear(); // what the last session sent while it closed
        assertNotNull(onServer(() -> server.hello(10)));
        return answer.getData();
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
