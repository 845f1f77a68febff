package com.oplus.postmanservice.network.detect.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.ValueHelper;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.telephony.ISubsysRadio;
import com.oplus.telephony.RadioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.List;

import modem.StandInModem;
import stampprovider.SystemStampDbProvider;

/**
 * The PA emission item (050501) on the check screen: it runs the RF toolkit's PA test in
 * Diagnostic mode, whose cases, channels and limits come from the rftoolkit_default_* assets (LTE
 * band 1, 23 dB +/- 3 dB), against the stand-in modem.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPaEmissionTest {

    private static Bundle answer(String key, long value) {
        Bundle bundle = new Bundle();
        if ("keyLong".equals(key)) {
            bundle.putLong(key, value);
        } else {
            bundle.putInt(key, (int) value);
        }
        return bundle;
    }

    /** Runs the item with the modem measuring the Tx power given (dB x 100); its diagnosis data. */
    private static DiagnosisData runItem(int txPower) throws Exception {
        StandInModem modem = new StandInModem();
        modem.setAnswer(2054, answer("keyLong", 1)); // band caps: band 1 of each RAT
        modem.setAnswer(2066, answer("keyInt", 1)); // one PA on the band
        modem.setAnswer(2053, answer("keyInt", txPower)); // measured Tx power
        ShadowServiceManager.addBinderService(RadioManager.SERVICE_NAME, ISubsysRadio.class, modem);
        try (CheckScreen screen = CheckScreen.open("050501")) {
            DetectResult.Success result = null;
            // The PA test waits for the modem's restarts (delayed steps on its own threads).
            // (the clock goes ten times faster than the modem's threads: three passes of a failing band
            // end well within the item's 5-minute limit)
            for (int i = 0; i < 2000 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                for (DetectResult value : screen.observer.values().toArray(new DetectResult[0])) {
                    if (value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted()) {
                        result = (DetectResult.Success) value;
                    }
                }
            }
            List<DiagnosisData> data = new Gson().fromJson(result.getResult(), ResultContainer.class).getData();
            assertEquals("050501", data.get(0).getItemNo());
            // The item's 5-minute limit passes: the reported item stays as it is.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            screen.observer.assertNoErrors();
            return data.get(0);
        } finally {
            ValueHelper.INSTANCE.setNeedReboot(false); // set by the item's result
        }
    }

    @Test
    public void paTestOnTheModemDecidesTheItem() throws Exception {
        assertEquals("0", runItem(2250).getDiagnosisResult());
    }

    /**
     * A band whose power is out of its limits fails the test only where the stamps show it
     * suspicious (its FBRx error counters): the item is abnormal with the RF failure's code.
     */
    @Test
    public void failingBandThatTheStampsSuspectIsReported() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        ContentValues stamp = new ContentValues();
        stamp.put("eventid", "053300");
        stamp.put("dayno", "20261216");
        stamp.put("logmap", "{\"ErrCode0Cnt4L_1\":\"5\",\"ErrCode2Cnt4L_1\":\"45\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), stamp);

        DiagnosisData data = runItem(1000);
        assertEquals("1", data.getDiagnosisResult());
        assertEquals(1, data.getErrors().size());
        assertEquals("t05050109", data.getErrors().get(0).getErrorNo());
    }
}
