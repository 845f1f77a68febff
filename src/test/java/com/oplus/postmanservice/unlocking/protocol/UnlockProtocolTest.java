/*
 * Connects RemoteDiagnosisManager over a WebSocket to a RemoteDiagnosisServer started in the test,
 * then exchanges two commands with it. OplusTelephonyManager stands for the modem: the call with
 * event 6048 hands it the lock state the app should read. After unlock_sign, event 6046 is queried
 * for what the app sent. The server field is shared with stopServer, which disconnects the manager
 * before closing the server after each test, so the session ends before its endpoint does.
 */
package com.oplus.postmanservice.unlocking.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.telephony.OplusTelephonyManager;

import com.google.gson.Gson;
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager;
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import remoteserver.RemoteDiagnosisServer;

/**
 * Channel unlocking over the remote diagnosis session: get_unlock_data answers the modem's lock
 * state, and unlock_sign hands the signed blob to the modem and answers its update result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "remoteserver")
public class UnlockProtocolTest {
    private RemoteDiagnosisServer server;

    @After
    public void stopServer() throws Exception {
        RemoteDiagnosisManager.getInstance().disconnect();
        server.close();
    }

    @Test
    public void serverReadsTheLockStateAndUnlocksTheModem() throws Exception {
        server = new RemoteDiagnosisServer();
        // ConnectInfo is parsed from JSON. Its address is the server's http URL turned into a ws
        // URL, with socket/1 added so the connection reaches this server's socket path.
        RemoteDiagnosisManager.getInstance().connect(new Gson().fromJson("{\"id\":\"1\",\"address\":\""
                + server.url().replace("http:", "ws:") + "socket/1\"}", ConnectInfo.class));
        // The wait is limited to 10, so a failed connection fails the test instead of hanging it.
        assertTrue(server.awaitSocket(10));
        server.hello(10);

        OplusTelephonyManager modem = OplusTelephonyManager.getInstance(RuntimeEnvironment.getApplication());
        Bundle lockStatus = new Bundle();
        lockStatus.putString("state", "1");
        lockStatus.putString("query_result", "locked-blob");
        lockStatus.putString("update_result", "0");
        // The bundle holds state 1, the query blob and an update result of 0, which the two
        // replies below must carry.
        modem.requestForTelephonyEvent(0, 6048, lockStatus);

        server.send("{\"command\":\"get_unlock_data\",\"protocol_version\":\"1.0\"}");
        JSONObject data = new JSONObject(server.receiveCommand("get_unlock_data_result", 10));
        assertEquals("1", data.getString("state"));
        // The reply renames query_result to queryResult but keeps the blob unchanged.
        assertEquals("locked-blob", data.getString("queryResult"));

        server.send("{\"command\":\"unlock_sign\",\"protocol_version\":\"1.0\","
                + "\"sign_data\":\"signed-blob\",\"tmp_record_id\":\"r7\"}");
        JSONObject unlocked = new JSONObject(server.receiveCommand("unlock_sign_result", 10));
        // tmp_record_id is echoed back, and unlockResult carries the modem's update_result of "0".
        assertEquals("r7", unlocked.getString("tmp_record_id"));
        assertEquals("0", unlocked.getString("unlockResult"));
        // Event 6046 must return, under content, the sign_data string the server sent.
        assertEquals("signed-blob", modem.requestForTelephonyEvent(0, 6046, null).getString("content"));
    }
}
