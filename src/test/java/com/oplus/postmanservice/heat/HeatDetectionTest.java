package com.oplus.postmanservice.heat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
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
        row.put("logmap", "{\"phoneHeatMap\":\"maxBatTemp:452;maxPhoneTemp:468;backlight:1500;heatTime:" + heatTime
                + "\",\"heatReason\":\"1\",\"heatTime\":\"" + heatTime + "\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);

        DiagnosisData heat = EngineRegistry.detect("040201").get(0);
        assertEquals("040201", heat.getItemNo());
        assertEquals("1", heat.getDiagnosisResult());
        assertEquals("t04020101", heat.getErrors().get(0).getErrorNo());
        String chart = heat.getCharts().get(0).getChartData();
        assertTrue(chart, chart.contains("45.2"));

        assertEquals("SUCCESS", EngineRegistry.repair("0403", new HashMap<>()));
    }
}
