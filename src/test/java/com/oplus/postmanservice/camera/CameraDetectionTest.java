/*
 * Checks the daily crash threshold of the camera crash item against stamp events. Stamps are
 * written into a registered stamp provider, the module is run for one item, and its result, error
 * count and chart are read. Only stamps of event 210001 that carry a crash_reason count.
 */
package com.oplus.postmanservice.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.detect.BackgroundModules;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stampprovider.SystemStampDbProvider;

/**
 * Background item 220201 (camera crashes) of the Camera module; camera_diagnosis_item_conf.xml
 * names its detect class, stamp event 210001, the tag a stamp must carry and the daily threshold (2).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDetectionTest {
    /**
     * The module is named as a string because BackgroundModules loads it by name, as the engine
     * does.
     */
    private static final String MODULE = "com.oplus.postmanservice.camera.CameraDetection";

    @Test
    public void crashesOverTheDailyThresholdAreAbnormal() throws Exception {
        // The stamp provider must be registered before any stamp is written, or the writes and the
        // module's reads have no store.
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        BackgroundModules.stamp("210001", "20261215", "V1", "{\"crash_reason\":\"npe\"}");
        BackgroundModules.stamp("210001", "20261215", "V1", "{\"crash_reason\":\"npe\"}");
        // This stamp has no crash_reason, so it is not counted; the day holds two tagged crashes,
        // which equals the threshold of 2 and stays normal (0).
        BackgroundModules.stamp("210001", "20261215", "V1", "{\"other\":\"x\"}");
        assertEquals("0", BackgroundModules.run(MODULE, "220201").getDiagnosisResult());

        // Three tagged crashes on a later day exceed the threshold, giving result 1, the count 3
        // as the error's parameter and a chart point for that date with value 3.
        for (int i = 0; i < 3; i++) {
            BackgroundModules.stamp("210001", "20261216", "V1", "{\"crash_reason\":\"anr\"}");
        }
        DiagnosisData crashed = BackgroundModules.run(MODULE, "220201");
        assertEquals("1", crashed.getDiagnosisResult());
        assertEquals("t22020101", crashed.getErrors().get(0).getErrorNo());
        assertEquals("3", crashed.getErrors().get(0).getParams().get(0));
        String chart = crashed.getCharts().get(0).getChartData();
        assertTrue(chart, chart.contains("\"date\":\"20261216\"") && chart.contains("\"value\":\"3\""));
    }
}
