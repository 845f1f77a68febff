/*
 * Checks item 051301 against rows written into the system stamp content provider. stamp inserts
 * event 053301 rows that carry a day number and a JSON logmap. detect builds NetworkDetection by
 * reflection with a listener that collects what it reports, then runs the one item. The test shows
 * that a MIPI fail count on a day is abnormal only when an operating mode 2 stamp exists for that
 * same day. The provider is set up before any row is inserted.
 */
package com.oplus.postmanservice.network.detect;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stampprovider.SystemStampDbProvider;

/**
 * Network item 051301 (MIPI device missing) over the stamp events, made as the engine makes a
 * background module: by its class name and (IDetectCompleteListener) constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionTest {

    /**
     * Every row uses event id 053301 and fixed hour and OTA values; only the day and the logmap
     * differ between calls.
     */
    private static void stamp(String dayNo, String logMap) {
        ContentValues values = new ContentValues();
        values.put("eventid", "053301");
        values.put("dayno", dayNo);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("hour", "10");
        values.put("otaversion", "V1");
        values.put("logmap", logMap);
        // The URI's authority and path must be the ones the provider was registered under in the
        // test before this insert runs.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), values);
    }

    private static DiagnosisData detect(String id) throws Exception {
        List<DiagnosisData> results = new ArrayList<>();
        // The listener appends every reported list, and detect then requires exactly one entry, so
        // a run that reports nothing or several results fails here.
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        // The module is built from its class name and the listener-taking constructor, and the
        // cast then calls run directly on the one item.
        Object module = Class.forName("com.oplus.postmanservice.network.detect.NetworkDetection")
                .getConstructor(IDetectCompleteListener.class).newInstance(listener);
        ((NetworkDetection) module).run(Collections.singletonList(id));
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void mipiFailOnTheDayOfOperatingMode2IsAbnormal() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        String today = dayFormat.format(new Date());
        // 86,400,000 ms is one day, so this is the previous day's date in the same yyyyMMdd form.
        String yesterday = dayFormat.format(new Date(System.currentTimeMillis() - 86_400_000L));
        // Mode 2 is stamped for yesterday while the fail count of 3 is stamped for today, so the
        // days differ and the item stays normal ("0").
        stamp(yesterday, "{\"content\":{\"MODEM_OPERATING_MODE_INSTANT\":{\"operating_mode\":\"2\"}}}");
        stamp(today, "{\"content\":{\"MODEM_MIPI_DEVICE_MISSING_KEYLOG_INSTANT\":{\"mipi_fail_count\":\"3\"}}}");
        assertEquals("0", detect("051301").getDiagnosisResult());

        // Once mode 2 is also stamped for today, the same fail count turns the item abnormal with
        // t05130101.
        stamp(today, "{\"content\":{\"MODEM_OPERATING_MODE_INSTANT\":{\"operating_mode\":\"2\"}}}");
        DiagnosisData data = detect("051301");
        assertEquals("051301", data.getItemNo());
        assertEquals("1", data.getDiagnosisResult());
        assertEquals("t05130101", data.getErrors().get(0).getErrorNo());
    }
}
