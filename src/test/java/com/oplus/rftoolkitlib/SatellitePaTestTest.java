package com.oplus.rftoolkitlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineernetwork.satellite.common.SatcomRadioProxyService;
import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.ttsatellite.client.SatelliteZbClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A satellite (TTS) case of the PA test: the PA test service hands it to the TTS model, whose
 * SatcomPresenter binds SatcomRadioProxyService, powers the satellite module on, sets Tx up by AT
 * commands and reads the power that the module (stand-in) measures.
 */
@RunWith(RobolectricTestRunner.class)
public class SatellitePaTestTest {

    @After
    public void tearDown() {
        SatelliteZbClient.ANSWERS.clear();
    }

    @Test
    public void satelliteCaseMeasuresThePowerThatTheModuleReports() throws Exception {
        SatelliteZbClient.ANSWERS.put("AT+PWRDET?", "+PWRDET:1,0,21.0");
        // the system creates the proxy service for the presenter's bind (Robolectric hands on its binder)
        ServiceController<SatcomRadioProxyService> proxy = Robolectric.buildService(SatcomRadioProxyService.class).create();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SatcomRadioProxyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), proxy.get().onBind(bind));
        PATestCase satelliteCase = new PATestCase(new Band(RadioTech.TTS, 1), ChannelType.MID, 0);
        satelliteCase.setULChannel(694);
        satelliteCase.setDuration(1);
        CommonPATestService service = CommonPATestService.getInstance(RuntimeEnvironment.getApplication());
        service.start();
        AtomicReference<PATestResult> result = new AtomicReference<>();
        Handler caller = new Handler(Looper.getMainLooper(), msg -> {
            result.set(new PATestResult((PATestResult) msg.obj));
            return true;
        });
        service.requireTest(satelliteCase, Message.obtain(caller));
        // the module comes up on its own threads: let the clock go a little faster than they do
        for (int i = 0; i < 1500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNotNull(result.get());
        assertEquals(0, result.get().errorCode);
        assertEquals(2100, result.get().power);
    }
}
