/*
 * Runs background item 020211 of the Multimedia module twice through BackgroundModules: first with
 * no crash stamps, when it passes with "0", then after three crash stamps dated today, when it
 * fails with "1", one error and one chart. The chart data is checked for the fields taken from the
 * last stamp.
 */
package com.oplus.postmanservice.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.detect.BackgroundModules;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;

/**
 * Background item 020211 (app crashes) of the Multimedia module: the fault tree rates the crash
 * events, the module charts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaDetectionTest {
    private static final String MODULE = "com.oplus.postmanservice.multimedia.MultimediaDetection";

    @Test
    public void crashEventsFailTheItemWithAChart() throws Exception {
        // Registers the stamp provider under its authority so that it resolves in the test; the
        // first run therefore finds no stamps.
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        assertEquals("0", BackgroundModules.run(MODULE, "020211").getDiagnosisResult());

        // Stamps are dated with today's date as an eight-digit year-month-day string, the same
        // form for every stamp.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        for (int i = 0; i < 3; i++) {
            // Each pass writes one crash event for the same package under version "V1", with
            // ReportTime "10:0" plus i, giving 10:00, 10:01 and 10:02.
            BackgroundModules.stamp("090070", today, "V1",
                    "{\"Packagename\":\"com.example.app\",\"ReportTime\":\"10:0" + i + "\"}");
        }
        DiagnosisData crashed = BackgroundModules.run(MODULE, "020211");
        assertEquals("1", crashed.getDiagnosisResult());
        // The error number is "t" plus the item number plus "01" ("t" + "020211" + "01"), and the
        // chart id below is the same without the "t".
        assertEquals("t02021101", crashed.getErrors().get(0).getErrorNo());
        assertEquals("02021101", crashed.getCharts().get(0).getChartId());
        String chart = crashed.getCharts().get(0).getChartData();
        // The chart entry maps the stamp's version argument to sysVersion, Packagename to appName
        // and ReportTime to time, here for the third stamp at 10:02.
        assertTrue(chart, chart.contains("{\"sysVersion\":\"V1\",\"appName\":\"com.example.app\",\"time\":\"10:02\"}"));
    }
}
