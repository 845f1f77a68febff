package com.oplus.postmanservice.wirelessconnection.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.oplus.postmanservice.ConnectionService;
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
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import pcpeer.PcPeer;

/**
 * WLAN pairing from the QR code's text (extra scan_result "ssid;pwd;host;port;token"): the phone,
 * on the PC's access point, sends connect_wlan_verify with its port and the token to the PC, and on
 * SUCCESS starts the PC session service on the port it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {

    @Test
    public void scanResultVerifiesTokenWithThePcAndStartsThePcSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo onPcAp = ShadowWifiInfo.newInstance();
        shadowOf(onPcAp).setSSID("pc-ap");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(onPcAp);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> verify = CompletableFuture.supplyAsync(() -> {
                try {
                    return PcPeer.answerWlanVerify(pc, "tok42");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Robolectric.buildActivity(WaitingActivity.class, new Intent(app, WaitingActivity.class)
                    .putExtra("scan_result", "pc-ap;secret;127.0.0.1;" + pc.getLocalPort() + ";tok42")).setup();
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
            String message = verify.get(1, TimeUnit.SECONDS);
            ServiceController<ConnectionService> session =
                    Robolectric.buildService(ConnectionService.class, started).create();
            int port = session.get().ioServer.getPort();
            session.destroy();
            WirelessStatus.getInstance().setStatus(0);
            assertTrue(message, message.contains("connect_wlan_verify") && message.contains("tok42")
                    && message.contains("\"port\":\"" + port + "\""));
        }
    }
}
