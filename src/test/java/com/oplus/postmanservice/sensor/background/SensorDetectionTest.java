/*
 * Runs background item 221301 through BackgroundModules twice, against a stamp provider registered
 * under its authority. The first run has no stamped events. The second follows one stamped event
 * whose angle field encodes a pitch. Each run checks the result code and error number, and the
 * second also checks the chart data.
 */
package com.oplus.postmanservice.sensor.background;

import static org.junit.Assert.assertEquals;

import com.oplus.postmanservice.detect.BackgroundModules;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stampprovider.SystemStampDbProvider;

/**
 * Background item 221301 (fall detection) of the Sensor module, over the fall events that the
 * stamp provider holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorDetectionTest {
    private static final String MODULE = "com.oplus.postmanservice.sensor.background.SensorDetection";

    @Test
    public void fallEventsGiveAnAngleChart() throws Exception {
        // Registers the provider so that the module's queries reach it in this sandbox.
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        DiagnosisData none = BackgroundModules.run(MODULE, "221301");
        assertEquals("0", none.getDiagnosisResult());
        assertEquals("t1", none.getErrors().get(0).getErrorNo());

        // pitch 20.0 degrees: ((raw & 0xFFFFFF) >> 12) - 1800 = 200 tenths
        BackgroundModules.stamp("221301", "20261217", "V1", "{\"angle\":\"" + (2000L << 12) + "\"}");
        // 2000 << 12 is 8,192,000, which is below 0xFFFFFF, so the mask keeps it whole and the
        // shift gives back 2000; the chart then shows the pitch as 20.0.
        DiagnosisData fell = BackgroundModules.run(MODULE, "221301");
        assertEquals("4", fell.getDiagnosisResult());
        assertEquals("t22130101", fell.getErrors().get(0).getErrorNo());
        assertEquals("[{\"angle\":\"20.0\"}]", fell.getCharts().get(0).getChartData());
    }
}
