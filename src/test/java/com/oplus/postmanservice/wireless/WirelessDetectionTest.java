/*
 * Each test registers SystemStampDbProvider, inserts stamp rows through the application's content
 * resolver, then builds WirelessDetection by reflection and runs one item id. A listener gathers
 * what the item reports, and detect expects exactly one DiagnosisData. Stamps stay in the provider
 * for the rest of the test, so a second detect call judges the earlier rows and the later ones
 * together. The item ids, log keys and error numbers are the ones the detection reads; the tests
 * check only the verdict, error number, params and chart that come back.
 */
package com.oplus.postmanservice.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;

/**
 * Wireless item 060203 (WLAN connect trouble), made as the engine makes a background module: no
 * fault tree judges it, so the stamp handler that wireless_diagnosis_item_conf.xml names reads
 * the connect events.
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessDetectionTest {

    /**
     * Builds a 060203 log map from the caller package and the outcome; concatenating the boolean
     * writes "true" or "false" into the JSON string value.
     */
    private static void connect(String caller, boolean success) {
        stamp("060203", "{\"wifi_diagnosis_conpkgname\":\"" + caller
                + "\",\"wifi_diagnosis_conresult\":\"" + success + "\"}");
    }

    /**
     * Uses a fixed day number, for tests where the day of the stamp does not matter.
     */
    private static void stamp(String eventId, String logMap) {
        stamp(eventId, "20261201", logMap);
    }

    /**
     * Fills every column of a stamp row: the timestamp is the current time in milliseconds as a
     * string, and hour and otaversion are fixed values.
     */
    private static void stamp(String eventId, String dayNo, String logMap) {
        ContentValues values = new ContentValues();
        values.put("eventid", eventId);
        values.put("dayno", dayNo);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("hour", "10");
        values.put("otaversion", "V1");
        values.put("logmap", logMap);
        // The insert resolves through the application's resolver, so the provider must be
        // registered before the first stamp, as each test does at its start.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), values);
    }

    /**
     * The listener's addAll collects whatever list the item hands back.
     */
    private static DiagnosisData detect(String id) throws Exception {
        List<DiagnosisData> results = new ArrayList<>();
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        Object module = Class.forName("com.oplus.postmanservice.wireless.WirelessDetection")
                .getConstructor(IDetectCompleteListener.class).newInstance(listener);
        ((WirelessDetection) module).run(Collections.singletonList(id));
        // Checked as soon as run returns, so the item must report on this thread within run, with
        // exactly one result.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void appConnectsFailingTooOftenAreAbnormal() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // Ten connects where i < 8 succeeds: 8 successes and 2 failures.
        for (int i = 0; i < 10; i++) {
            connect("com.example.app", i < 8);
        }
        // 2 failures out of 10 give verdict "0", yet the reported error is still t06020302.
        DiagnosisData few = detect("060203");
        assertEquals("0", few.getDiagnosisResult());
        assertEquals("t06020302", few.getErrors().get(0).getErrorNo());

        // Six more failures on top of the earlier rows: 16 connects, 8 of them failed.
        for (int i = 0; i < 6; i++) {
            connect("com.example.app", false);
        }
        DiagnosisData data = detect("060203");
        assertEquals("060203", data.getItemNo());
        assertEquals("1", data.getDiagnosisResult());
        assertEquals("t06020301", data.getErrors().get(0).getErrorNo());
        // The first param lists the abnormal callers in brackets.
        assertEquals("[com.example.app]", data.getErrors().get(0).getParams().get(0));
        assertEquals("06020301", data.getCharts().get(0).getChartId());
    }

    /** Item 060202: a stamp with an empty log is skipped; the AP with too many faults is still reported. */
    @Test
    public void noInternetCheckSkipsAStampWithAnEmptyLog() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // An empty log map must not stop the rows that follow from being judged.
        stamp("060202", "");
        // 20 hours connected with 2 AP faults: 2 * 100 / 20 = 10 reaches the limit.
        stamp("060202", "{\"config_key\":\"HomeAP\",\"Connection time\":\"72000000\",\"AP fault count\":\"2\"}");
        DiagnosisData data = detect("060202");
        assertEquals("1", data.getDiagnosisResult());
        assertEquals("t06020201", data.getErrors().get(0).getErrorNo());
    }

    /** Item 060202: of six APs connected long enough, the five longest are judged; the chart keeps the faulty AP's counts. */
    @Test
    public void noInternetCheckJudgesTheLongestConnectedAps() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // AP1 to AP5 get no fault count key, only a connection time.
        for (int i = 1; i <= 5; i++) {
            // 20 hours each, no faults
            stamp("060202", "{\"config_key\":\"AP" + i + "\",\"Connection time\":\"72000000\"}");
        }
        // 30 hours with 3 AP faults: 3 * 100 / 30 = 10 reaches the limit.
        stamp("060202", "{\"config_key\":\"HomeAP\",\"Connection time\":\"108000000\",\"AP fault count\":\"3\"}");
        DiagnosisData data = detect("060202");
        assertEquals("1", data.getDiagnosisResult());
        assertEquals("t06020201", data.getErrors().get(0).getErrorNo());
        // Passing the chart data as the message prints it if the check fails; ExpCount 3 is
        // HomeAP's fault count.
        assertTrue(data.getCharts().get(0).getChartData(), data.getCharts().get(0).getChartData().contains("\"ExpCount\":3"));
    }

    /** Item 060205: six disconnects from a long-used AP on a day without no-internet events are abnormal. */
    @Test
    public void wlanDisconnectsOnADayWithoutNoInternetEventsAreJudged() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        LocalDate today = LocalDate.now();
        // Day numbers are written as yyyyMMdd, the same form the fixed day number in stamp uses.
        DateTimeFormatter dayNo = DateTimeFormatter.ofPattern("yyyyMMdd");
        // today: HomeAP connected for 20 hours
        stamp("060202", today.format(dayNo), "{\"config_key\":\"HomeAP\",\"Connection time\":\"72000000\"}");
        // The ISO form of the day three days back. The loop builds hours "10" to "15", so each of
        // the six stamps connects on the hour and disconnects half an hour later.
        String day = today.minusDays(3).toString();
        for (int i = 0; i < 6; i++) {
            stamp("060205", today.minusDays(3).format(dayNo), "{\"config_key\":\"HomeAP\",\"Last connected time\":\""
                    + day + " 1" + i + ":00:00\",\"Disconnect time\":\"" + day + " 1" + i + ":30:00\"}");
        }
        DiagnosisData data = detect("060205");
        assertEquals("060205", data.getItemNo());
        assertEquals("1", data.getDiagnosisResult());
    }

    /** Item 060101 (old-version history): three days of GPS use, all with a weak signal, report the weak signal. */
    @Test
    public void gnssHistoryReportsAWeakSignalOnItsOwn() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // Day numbers for three consecutive days, differing only in the last digit.
        for (int day = 1; day <= 3; day++) {
            stamp("060101", "2026120" + day,
                    "{\"maxCn0\":\"20\",\"maxSvCount\":\"10\",\"maxUsedSvCount\":\"6\",\"gnssTimer\":\"300\"}");
        }
        DiagnosisData data = detect("060101");
        assertEquals("t06010101", data.getErrors().get(0).getErrorNo());
    }

    /** Item 060101: the location-mode check that finds nothing leaves the history check's verdict. */
    @Test
    public void gnssVerdictOutlastsANormalLocationModeCheck() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // Locale.US keeps the digits of the formatted time ASCII; the record names a package and
        // the word "open".
        String change = new SimpleDateFormat("yyyy_MM-dd_HH:mm:ss", Locale.US).format(new Date()) + " com.example.map open";
        for (int day = 1; day <= 3; day++) {
            stamp("060101", "2026120" + day, "{\"maxCn0\":\"20\",\"maxSvCount\":\"10\",\"maxUsedSvCount\":\"6\","
                    + "\"gnssTimer\":\"300\",\"LocationModeChangeRec\":\"" + change + "\"}");
        }
        DiagnosisData data = detect("060101");
        assertEquals("t06010101", data.getErrors().get(0).getErrorNo());
        // Verdict "4" is expected together with the weak-signal error number.
        assertEquals("4", data.getDiagnosisResult());
    }

    /** Item 060303: a disconnect whose last HCI command carries no status still gets a verdict. */
    @Test
    public void bluetoothDisconnectCheckTakesAnEventWithoutCommandStatus() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // The log has lHciCmd but no command status key; the event must still be judged, here as
        // "0".
        stamp("060303", "{\"reason\":\"5\",\"lHciCmd\":\"11\",\"connEndTime\":\"2026-12-01-10:00:00\"}");
        DiagnosisData data = detect("060303");
        assertEquals("0", data.getDiagnosisResult());
    }
}
