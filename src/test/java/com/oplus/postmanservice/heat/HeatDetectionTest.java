/*
 * Inserts heat stamps through the content resolver and reads item 040201 through EngineRegistry:
 * its result, error and thermal chart. Two stamps of one day test that the chart keeps both hours.
 * One test parses a heat detail string directly with ParseEventHelper, without the provider.
 */
package com.oplus.postmanservice.heat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.heat.background.ParseEventHelper;
import com.oplus.postmanservice.heat.background.ThermalHeatEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;

/**
 * 040201 (phone heat) through the fault tree: a heat stamp of today fails the item and its day
 * goes into the thermal chart; repair 0403 stops tethering.
 */
@RunWith(RobolectricTestRunner.class)
public class HeatDetectionTest {

    @Test
    public void heatStampFailsWithThermalChart() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        Date now = new Date();
        ContentValues row = new ContentValues();
        row.put("eventid", "040201");
        row.put("dayno", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now));
        row.put("timestamp", String.valueOf(now.getTime()));
        row.put("hour", "14");
        row.put("otaversion", "V1");
        String heatTime = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.ENGLISH).format(now);
        // phoneHeatMap is a semicolon-separated key:value string inside the JSON; maxBatTemp 452
        // is given in tenths.
        row.put("logmap", "{\"phoneHeatMap\":\"maxBatTemp:452;maxPhoneTemp:468;backlight:1500;heatTime:" + heatTime
                + "\",\"heatReason\":\"1\",\"heatTime\":\"" + heatTime + "\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);

        DiagnosisData heat = EngineRegistry.detect("040201").get(0);
        assertEquals("040201", heat.getItemNo());
        assertEquals("1", heat.getDiagnosisResult());
        assertEquals("t04020101", heat.getErrors().get(0).getErrorNo());
        String chart = heat.getCharts().get(0).getChartData();
        // The chart shows 452 tenths as 45.2.
        assertTrue(chart, chart.contains("45.2"));

        // Repair 0403 reports its outcome as the string SUCCESS.
        assertEquals("SUCCESS", EngineRegistry.repair("0403", new HashMap<>()));
    }

    /** A wifi time ratio among the heat details leaves the job process that the job advice names. */
    @Test
    public void wifiTimeRatioKeepsTheJobProcess() {
        ThermalHeatEvent event = new ThermalHeatEvent();
        // Details are key:value pairs split on semicolons; the wifi pair after jobProc must not
        // change the job process read before it.
        ParseEventHelper.parseHeatDetail("jobProc:com.example.sync;wifiTimeRatio:12", event);
        assertEquals("com.example.sync", event.getmJobProc());
        assertEquals("12", event.getmWifiRatio());
    }

    @Test
    public void laterHourlyReportKeepsHeatHour() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        Calendar day = Calendar.getInstance();
        // Yesterday at 10:30, so both stamps fall on one past day.
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        String dayNo = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime());
        // The heat hour in the pattern yyyy-MM-dd-HH is 10, matching the hour column.
        String heatTime = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.ENGLISH).format(day.getTime());
        ContentValues heat = new ContentValues();
        heat.put("eventid", "040201");
        heat.put("dayno", dayNo);
        heat.put("timestamp", String.valueOf(day.getTimeInMillis()));
        heat.put("hour", "10");
        heat.put("otaversion", "V1");
        heat.put("logmap", "{\"phoneHeatMap\":\"maxBatTemp:452;maxPhoneTemp:468;heatTime:" + heatTime
                + "\",\"heatReason\":\"1\",\"heatTime\":\"" + heatTime + "\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), heat);
        // An hourly report of the same day, an hour later, with no temperature for hour 10.
        ContentValues hourly = new ContentValues();
        hourly.put("eventid", "040201");
        hourly.put("dayno", dayNo);
        // 3600000 ms is one hour, which puts this report at hour 11.
        hourly.put("timestamp", String.valueOf(day.getTimeInMillis() + 3600000L));
        hourly.put("hour", "11");
        hourly.put("otaversion", "V1");
        // dayNo.substring(4) drops the year from yyyyMMdd, leaving month and day. The hour 09
        // follows it, with 380 as the value.
        hourly.put("logmap", "{\"hourtempMap\":\"" + dayNo.substring(4) + "09:380;\",\"maxPhoneTemp\":\"38.0\","
                + "\"maxBatTemp\":\"36.0\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), hourly);

        String chart = EngineRegistry.detect("040201").get(0).getCharts().get(0).getChartData();
        // Hour 09 comes from the hourly map and hour 10 from the heat stamp; the later report must
        // not drop hour 10.
        assertTrue(chart, chart.contains("\"Hour\":\"09\""));
        assertTrue(chart, chart.contains("\"Hour\":\"10\""));
    }
}
