package com.oplus.postmanservice.wireless;

import static com.oplus.postmanservice.detect.CheckScreen.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.realtime.checkitem.proxy.ICheckItemProxy;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.wireless.gps.detect.ItemGpsConnectCheck;
import com.oplus.postmanservice.wireless.nfc.detect.NfcCustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import io.reactivex.rxjava3.observers.TestObserver;

import java.lang.reflect.Proxy;

/**
 * The connection items of the self check as the engine runs them on its check screen, the device's
 * radios answering through the framework's shadows: the user allows the category's permissions;
 * Wi-Fi is off, and the user lets the item turn it on; the Bluetooth item turns Bluetooth on, off
 * and on again; the GPS item switches location off and on again; the NFC item recognises a card
 * held to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ConnectionItemsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private boolean wifiOn;
    // The Bluetooth item takes its adapter from ContextUtils' context (the Application of the test that
    // first bound the plug-in, unless reset as below); the shadow's BluetoothManager hands every
    // context the default adapter.
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private int bluetoothState;
    private final Handler device = new Handler(Looper.getMainLooper());

    /**
     * The device, on the main looper while the check runs: broadcasts each change of the Wi-Fi and
     * Bluetooth states as the framework does (the shadow of Settings broadcasts the location mode's
     * changes itself).
     */
    private void reportRadios() {
        if (wifi.isWifiEnabled() != wifiOn) {
            wifiOn = wifi.isWifiEnabled();
            Settings.Global.putInt(app.getContentResolver(), "wifi_on", wifiOn ? 1 : 0);
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                    wifiOn ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        }
        if (bluetooth.getState() != bluetoothState) {
            bluetoothState = bluetooth.getState();
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, bluetoothState));
        }
        device.postDelayed(this::reportRadios, 20);
    }

    /** The shown dialog's view, once a dialog that holds it shows. */
    private View awaitDialogView(int id) throws InterruptedException {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        });
    }

    @Test
    public void wlanGpsAndNfcItemsSwitchTheRadiosAndReadACard() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        wifi.setWifiEnabled(false);
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        bluetoothState = BluetoothAdapter.STATE_OFF;
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        // frames only as the clock is moved on: the check screen's animations repeat forever
        ShadowChoreographer.setPaused(true);
        CheckScreen.cancelRunning();
        // The plug-in keeps the Application that it was first bound with; bound here first, then
        // ContextUtils holds this test's Application again (its radios are the ones answering).
        TestObserver<String> bound = DetectRepairManager.getInstance()
                .request("mobile_detect_self_support_item", "").test();
        await(() -> bound.values().isEmpty() ? null : bound.values().get(0));
        ContextUtils.init(app);
        reportRadios();
        try (CheckScreen screen = CheckScreen.open("060201", "060301", "060101", "060401")) {
            // The category's permissions are declared first; the user allows them.
            awaitDialogView(com.oplus.postmanservice.detectrepairengine.R.id.permission_dialog_confirm).performClick();
            // Wi-Fi is off: the user lets the item turn it on.
            awaitDialogView(android.R.id.button1).performClick();
            await(() -> wifi.isWifiEnabled() ? wifi : null);

            // The NFC item waits for a card held to the phone.
            NfcCustomView card = screen.view(NfcCustomView.class);
            NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
            await(() -> shadowOf(nfc).getEnabledActivity()); // the screen receives the card's tag
            screen.screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
            TextView state = card.findViewById(R.id.nfc_recognize_state);
            await(() -> app.getString(R.string.nfc_recognized).contentEquals(state.getText()) ? state : null);
            card.findViewById(com.oplus.postmanservice.detectrepairinterface.R.id.positive_view).performClick();

            assertEquals("0", screen.result("060201").getDiagnosisResult());
            assertEquals("0", screen.result("060301").getDiagnosisResult());
            assertEquals("0", screen.result("060101").getDiagnosisResult());
            assertEquals("0", screen.result("060401").getDiagnosisResult());
            // Bluetooth (turned on, off and on again) and location are back as the user had them.
            assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
            assertEquals(3, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE));
        } finally {
            device.removeCallbacksAndMessages(null);
        }
    }

    @Test
    public void gpsConnectItemGivesBackTheUsersLocationMode() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        ItemGpsConnectCheck item = new ItemGpsConnectCheck();
        // Until a result, the item asks its proxy for the context alone.
        item.attachProxy((ICheckItemProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICheckItemProxy.class}, (proxy, method, args) -> app));
        item.start();
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE));
        item.performCheck();
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE));
    }
}
