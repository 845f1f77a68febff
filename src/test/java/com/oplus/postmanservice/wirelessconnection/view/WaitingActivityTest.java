/*
 * Each test fakes a phone connected to the "pc-ap" Wi-Fi network, then opens WaitingActivity with
 * a scan_result text, and a loopback ServerSocket answers for the PC on a background thread. On
 * success the test finds ConnectionService among the started services and creates it from the
 * intent it was started with. It then checks that the verify message carried that service's port
 * and that the session stops once the main looper's clock passes 15 s. WirelessStatus is a shared
 * singleton, so each test resets its status to 0 at the end.
 */
package com.oplus.postmanservice.wirelessconnection.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.oplus.postmanservice.ConnectionService;
import com.oplus.postmanservice.pc.R;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import pcpeer.PcPeer;

/**
 * WLAN pairing from the QR code's text (extra scan_result "ssid;pwd;host;port;token"): the phone,
 * on the PC's access point, sends connect_wlan_verify with its port and the token to the PC, and on
 * SUCCESS starts the PC session service on the port it sent (stopped again when the PC doesn't
 * sign in within 15 s); a malformed code or a token that the
 * PC refuses shows the failure and starts no session.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {

    /** The phone is on the PC's access point "pc-ap". */
    private static Application onPcAccessPoint() {
        // A shadow WifiInfo with the SSID and a connected TYPE_WIFI NetworkInfo let the activity
        // see the phone as joined to that network.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo onPcAp = ShadowWifiInfo.newInstance();
        shadowOf(onPcAp).setSSID("pc-ap");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(onPcAp);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return app;
    }

    /** The PC side: answers the phone's connect_wlan_verify, SUCCESS for the token tok42. */
    private static CompletableFuture<String> pcAnswers(ServerSocket pc) {
        // The answer runs on the common pool, so the blocking accept does not hold up the main
        // looper; a failure completes the future exceptionally and verify.get throws.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return PcPeer.answerWlanVerify(pc, "tok42");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void scanResultVerifiesTokenWithThePcAndStartsThePcSession() throws Exception {
        Application app = onPcAccessPoint();
        // Port 0 takes a free ephemeral port, and the backlog of 1 is enough for a single
        // connection; the socket is closed when the try block ends.
        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> verify = pcAnswers(pc);
            WaitingActivity screen = Robolectric.buildActivity(WaitingActivity.class,
                    new Intent(app, WaitingActivity.class)
                            .putExtra("scan_result", "pc-ap;secret;127.0.0.1;" + pc.getLocalPort() + ";tok42"))
                    .setup().get();
            // Polls up to 250 times with 20 ms sleeps, about 5 s: each round runs the main
            // looper's posted work and drains the started services, keeping only a
            // ConnectionService intent.
            Intent started = null;
            for (int i = 0; i < 250 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                    if (next.getComponent() != null
                            && ConnectionService.class.getName().equals(next.getComponent().getClassName())) {
                        started = next;
                    }
                }
                Thread.sleep(20);
            }
            // The PC thread has normally answered by now; a one-second wait covers the rest.
            String message = verify.get(1, TimeUnit.SECONDS);
            // Creating the service from the intent it was started with makes its ioServer listen,
            // so its port can be compared with the port sent.
            ServiceController<ConnectionService> session =
                    Robolectric.buildService(ConnectionService.class, started).create();
            int port = session.get().ioServer.getPort();
            assertTrue(message, message.contains("connect_wlan_verify") && message.contains("tok42")
                    && message.contains("\"port\":\"" + port + "\""));

            // the PC doesn't sign in within 15 s: the session is stopped and the failure shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            // The first service stopped after the 16 s must be ConnectionService.
            assertEquals(ConnectionService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(app.getString(R.string.wlan_connect_socket_server), screen.adviceText.getText().toString());
            session.destroy();
        } finally {
            WirelessStatus.getInstance().setStatus(0);
        }
    }

    @Test
    public void badCodeOrRefusedTokenShowsTheFailureAndStartsNoSession() throws Exception {
        Application app = onPcAccessPoint();
        // Only two fields instead of five, so the failure is shown right after setup, with no
        // socket involved.
        WaitingActivity badCode = Robolectric.buildActivity(WaitingActivity.class,
                new Intent(app, WaitingActivity.class).putExtra("scan_result", "pc-ap;127.0.0.1")).setup().get();
        assertEquals(app.getString(R.string.wlan_connect_fail), badCode.statusText.getText().toString());

        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> verify = pcAnswers(pc);
            WaitingActivity refused = Robolectric.buildActivity(WaitingActivity.class,
                    new Intent(app, WaitingActivity.class)
                            .putExtra("scan_result", "pc-ap;secret;127.0.0.1;" + pc.getLocalPort() + ";stale"))
                    .setup().get();
            // Waits up to about 5 s for the reconnect button, which marks the end of the refused
            // attempt.
            for (int i = 0; i < 250 && refused.reconnectButton.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(verify.get(1, TimeUnit.SECONDS).contains("stale"));
            assertEquals(app.getString(R.string.wlan_connect_fail), refused.statusText.getText().toString());
            // Drains every started service; none may be ConnectionService, and an intent without a
            // component counts as null.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                assertNotEquals(ConnectionService.class.getName(),
                        next.getComponent() == null ? null : next.getComponent().getClassName());
            }
        } finally {
            WirelessStatus.getInstance().setStatus(0);
        }
    }
}
