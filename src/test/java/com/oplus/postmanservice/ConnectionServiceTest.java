package com.oplus.postmanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.OplusWhiteListManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.oplus.postmanservice.connector.ConnectionHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;

import pcpeer.PcPeer;

/**
 * The PC session as the PC tool starts it over adb (start with extra client_version; on a free
 * loopback port while 53650 is taken): the stand-in PC connects to the service's socket, exchanges
 * keys, gets its commands answered (the device information with the items the engine leaves out),
 * and is refused the signed ones while its signature is not verified (no key for it exists here);
 * a USB unplug shuts the session down.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

    private static JSONObject ask(PcPeer pc, String json) throws Exception {
        pc.send(json);
        return new JSONObject(pc.receive());
    }

    @Test
    public void pcExchangesKeysGetsAnswersAndIsRefusedSignedCommandsUnsigned() throws Exception {
        // the PC tool's port 53650 is taken: the session falls back to a free port on 127.0.0.1
        ServerSocket taken = new ServerSocket();
        try {
            taken.bind(new InetSocketAddress(53650));
        } catch (IOException alreadyTaken) {
            // held by another program: the same case
        }
        ServiceController<ConnectionService> controller = Robolectric.buildService(ConnectionService.class,
                new Intent("oplus.intent.action.START_OPLUS_ASSIST_SERVER").putExtra("client_version", "1.0"))
                .create().startCommand(0, 1);
        int port = controller.get().ioServer.getPort();
        taken.close();
        assertTrue(port > 0 && port != 53650);

        try (PcPeer pc = new PcPeer("127.0.0.1", port, 20000)) {
            JSONObject hello = new JSONObject(pc.hello("1.0"));
            assertEquals("client_hello", hello.getString("command"));
            assertTrue(pc.hasSessionKey());

            JSONObject beat = ask(pc, "{\"command\":\"heart_beat\",\"protocol_version\":\"1.0\"}");
            assertEquals("heart_beat_result", beat.getString("command"));

            pc.send("{\"command\":\"mobile_info\",\"protocol_version\":\"1.0\"}");
            CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
                try {
                    return pc.receive();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            for (int i = 0; i < 500 && !reply.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            JSONObject info = new JSONObject(reply.get());
            assertEquals("mobile_info_result", info.getString("command"));
            assertEquals(Build.MODEL, info.getJSONObject("mobile_info_data").getString("model"));
            assertTrue(info.getJSONObject("mobile_info_data").getJSONArray("remove_detect_no").length() > 0);

            JSONObject start = ask(pc, "{\"command\":\"mobile_sign_start\",\"protocol_version\":\"1.0\"}");
            assertEquals("mobile_sign_start_result", start.getString("command"));
            assertTrue(start.getString("random").length() > 0);

            JSONObject refused = ask(pc, "{\"command\":\"mobile_detect\",\"protocol_version\":\"1.0\"}");
            assertEquals("0", refused.getString("sign_status"));

            JSONObject signed = ask(pc, "{\"command\":\"mobile_sign_signature\",\"protocol_version\":\"1.0\","
                    + "\"signature\":\"AAAA\",\"intranet\":\"0\"}");
            assertEquals("mobile_sign_result", signed.getString("command"));
            assertEquals("0", signed.getString("sign_result"));
            refused = ask(pc, "{\"command\":\"mobile_masterclear\",\"protocol_version\":\"1.0\"}");
            assertEquals("0", refused.getString("sign_status"));
        }

        // USB unplugged: the sessions are shut down and the app's start protection ends
        Context app = RuntimeEnvironment.getApplication();
        OplusWhiteListManager protection = new OplusWhiteListManager(app);
        assertTrue(protection.getStageProtectList().contains(app.getPackageName()));
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(protection.getStageProtectList().contains(app.getPackageName()));
        controller.destroy();
    }
}
