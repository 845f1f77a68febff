/*
 * Runs the basic-info module the way the engine builds a background module and checks the results
 * it reports. The module is found by class name and given a completion listener, and the listener
 * collects what it reports. The IMEI item passes only when its check digit is right, and the OTA
 * item is reported as unsupported.
 */
package com.oplus.postmanservice.basicinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Items 000001 (OTA) and 000201 (IMEI), made as the engine makes a background module.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoDetectionTest {

    /**
     * The module is loaded by name and constructed with a listener alone, which is how the engine
     * creates it. The run appears to report synchronously, because the list is read right after
     * run returns. The assertions expect results in the order the ids were given.
     */
    private static List<DiagnosisData> detect(String... ids) throws Exception {
        List<DiagnosisData> results = new ArrayList<>();
        // The listener receives whole lists, so each delivered batch is appended to the results.
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        ((BasicInfoDetection) Class.forName("com.oplus.postmanservice.basicinfo.BasicInfoDetection")
                .getConstructor(IDetectCompleteListener.class).newInstance(listener))
                .run(Arrays.asList(ids));
        return results;
    }

    @Test
    public void imeiChecksumDecidesAndAPhoneWithoutOtaAppIsUnsupported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The telephony feature is switched on so that the module treats the phone as having an
        // IMEI to read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        // This IMEI has a valid Luhn check digit (8), so item 000201 passes with result 0 and
        // detail error t1. Item 000001 gets result 2 because no OTA app is installed.
        shadowOf(telephony).setImei(0, "490154203237518");
        List<DiagnosisData> results = detect("000201", "000001");
        assertEquals("0", results.get(0).getDiagnosisResult());
        assertEquals("t1", results.get(0).getErrors().get(0).getErrorNo());
        assertEquals("2", results.get(1).getDiagnosisResult());

        // Only the last digit changes, to 9, which breaks the checksum and gives result 1 with
        // error t00020101.
        shadowOf(telephony).setImei(0, "490154203237519");
        DiagnosisData wrong = detect("000201").get(0);
        assertEquals("1", wrong.getDiagnosisResult());
        assertEquals("t00020101", wrong.getErrors().get(0).getErrorNo());
    }
}
