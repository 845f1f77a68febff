package com.oplus.postmanservice.remotediagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity;
import com.oplus.postmanservice.remotediagnosis.ui.verify.RemoteVerifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
