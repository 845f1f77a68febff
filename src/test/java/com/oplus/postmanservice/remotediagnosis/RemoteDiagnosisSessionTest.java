package com.oplus.postmanservice.remotediagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;

import com.google.gson.Gson;
import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo;
import com.oplus.postmanservice.remotediagnosis.http.RemoteApiService;
import com.oplus.postmanservice.remotediagnosis.http.RemoteResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
    private RemoteDiagnosisServer server;
    private RemoteConfigServer config;

    @After
    public void stopServers() throws Exception {
        RemoteDiagnosisManager.getInstance().disconnect();
        serverSide.shutdownNow();
        server.close();
        config.stop();
    }

    @Test
    public void verifiedCodeOpensTheSessionAndThePhoneAnswersTheHello() throws Exception {
        server = new RemoteDiagnosisServer();
        config = new RemoteConfigServer(0);
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", config.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "EUEX");
        config.putConfig("EUEX", new Gson().toJson(server.config()));
        RemoteConfigManager.getInstance().loadConfig().blockingFirst();

        String code = server.newVerifyCode();
        RemoteResult<ConnectInfo> answer = RemoteApiService.getInstance().sendVerifyCode(code).blockingFirst();
        assertEquals(200, answer.getCode());
        assertTrue(server.verifyRequests().poll(5, TimeUnit.SECONDS).contains(code));

        RemoteDiagnosisManager.getInstance().connect(answer.getData());
        assertTrue(onServer(() -> server.awaitSocket(10)));
        String clientHello = onServer(() -> server.hello(10));
        assertNotNull(clientHello);
        assertTrue(clientHello.contains("client_hello"));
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
