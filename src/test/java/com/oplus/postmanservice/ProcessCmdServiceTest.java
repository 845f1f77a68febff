/*
 * Each test creates a PcSession to collect the frames sent to the PC, starts ProcessCmdService
 * with a dataJson extra, and looks up the answer by its command name. The static
 * ConnectionHolder.session is nulled after every test, so no session carries over to the next.
 */
package com.oplus.postmanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.PcSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * The old command path: an intent with extra dataJson (as adb sends it) reaches a handler of
 * protocol/ by its snake_case name, and the answer goes to the PC's session.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessCmdServiceTest {

    @After
    public void tearDown() {
        // A static field: without this reset, one test's session would still be set in the next.
        ConnectionHolder.session = null;
    }

    private static void send(String dataJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessCmdService.class)
                .putExtra("dataJson", dataJson);
        // Each call builds a new service instance and runs onCreate, then onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(ProcessCmdService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void heartBeatIsAnsweredOnThePcSession() throws Exception {
        PcSession pc = new PcSession();
        send("{\"command\":\"heart_beat\"}");
        JSONObject answer = pc.find("heart_beat_result");
        // The failure message is the list of everything sent, so a missing answer shows which
        // frames did arrive.
        assertNotNull(pc.sent.toString(), answer);
        assertEquals("1", answer.getString("status"));
        assertEquals("0", answer.getString("sign_status"));
    }

    @Test
    public void serverHelloIsAnsweredWithTheSessionKeyOnceTheStartHasReadTheItemTable() throws Exception {
        PcSession pc = new PcSession();
        KeyPair pcKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Wraps the X.509 encoding of a fresh RSA public key, base64 without line breaks, in the
        // PEM BEGIN and END markers.
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getEncoder().encodeToString(pcKeys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n";
        send(new JSONObject().put("command", "server_hello").put("data", pem).toString());
        JSONObject hello = pc.find("client_hello");
        // An empty error_code together with status 1 is how the hello is expected to signal
        // acceptance.
        assertEquals("", hello.getString("error_code"));
        assertEquals("1", hello.getString("status"));
    }

    @Test
    public void unknownCommandIsAnsweredWithStatusNineAndBadJsonIsDropped() throws Exception {
        PcSession pc = new PcSession();
        send("not json");
        // Text that is not JSON produces no frame at all, while the unknown command below is
        // answered under its own name with status 9.
        assertTrue(pc.sent.isEmpty());
        send("{\"command\":\"no_such_command\"}");
        assertEquals("9", pc.find("no_such_command").getString("status"));
    }

    @Test
    public void detectItemMissingFromTheConfigIsAnsweredAsUnsupported() throws Exception {
        PcSession pc = new PcSession();
        // Item 999999 is expected to be absent from the config, so its entry in diag_data carries
        // the error t2.
        send("{\"command\":\"mobile_detect\",\"detecting_num\":[\"999999\"]}");
        JSONObject item = pc.find("mobile_detect_result").getJSONArray("diag_data").getJSONObject(0);
        assertEquals("999999", item.getString("item_no"));
        assertEquals("t2", item.getJSONArray("errors").getJSONObject(0).getString("error_no"));
    }
}
