package com.oplus.postmanservice.performance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Environment;

import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

/**
 * The software-performance item's local checks, as ItemSoftwarePerformance asks the manager for
 * them: under a tenth of memory free (020104) and of storage free (020105) are abnormal.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceDetectManagerTest {

    @Test
    public void lowMemoryAndLowStorageAreAbnormal() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 700_000_000L;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);

        List<DiagnosisData> results = PerformanceDetectManager.getInstance().diagnose(Arrays.asList("020104", "020105"));
        assertEquals("1", results.get(0).getDiagnosisResult());
        assertEquals("t02010401", results.get(0).getErrors().get(0).getErrorNo());
        assertEquals("1", results.get(1).getDiagnosisResult());
        assertEquals("t02010501", results.get(1).getErrors().get(0).getErrorNo());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        assertEquals("t1", PerformanceDetectManager.getInstance().diagnose(Arrays.asList("020105")).get(0)
                .getErrors().get(0).getErrorNo());
    }
}
