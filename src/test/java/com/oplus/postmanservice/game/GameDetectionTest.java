/*
 * Inserts three game latency stamps for today through the content resolver, then runs item 160301
 * through EngineRegistry.detect. It checks the first result's outcome, its error numbers and its
 * first chart.
 */
package com.oplus.postmanservice.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;

/**
 * 160301 (game network latency) through the fault tree: three latency stamps over their limit in
 * the last week make the item fail with t16030101 and a latency chart of the three games.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetectionTest {

    @Test
    public void frequentHighLatencyFailsWithChart() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // The three rows differ only in the start time: "1" + game gives hours 10, 11 and 12, one
        // row per game.
        for (int game = 0; game < 3; game++) {
            ContentValues row = new ContentValues();
            row.put("eventid", "080200");
            row.put("dayno", today);
            row.put("timestamp", String.valueOf(System.currentTimeMillis()));
            row.put("hour", "12");
            row.put("otaversion", "V1");
            // An average latency of 150 against a limit of 100 puts each row over its limit.
            row.put("logmap", "{\"game_ave_network_latency\":\"150\",\"game_ave_network_latency_limit\":\"100\","
                    + "\"gamespace_game_start_time\":\"Thu Dec 17 1" + game + ":00:00 2026\"}");
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);
        }

        DiagnosisData latency = EngineRegistry.detect("160301").get(0);
        assertEquals("160301", latency.getItemNo());
        assertEquals("1", latency.getDiagnosisResult());
        boolean described = false;
        // The error may sit anywhere in the list, so every error is checked and any match counts.
        for (ErrorData error : latency.getErrors()) {
            described |= "t16030101".equals(error.getErrorNo());
        }
        assertTrue(described);
        assertEquals("160301", latency.getCharts().get(0).getChartId());
        String chart = latency.getCharts().get(0).getChartData();
        // The chart data is JSON text; an exception_count of 3 matches the three rows inserted.
        assertTrue(chart, chart.contains("\"exception_count\":3"));
    }
}
