/*
 * Detects items 040301 and 040306 through EngineRegistry, runs the repairs they offer, and detects
 * again. Setup puts both switches in the state the items flag: brightness mode 0 in system
 * settings and the high-performance property at 1. The power manager content provider is
 * registered under its authority before detection runs.
 */
package com.oplus.postmanservice.power;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;
import android.provider.Settings;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import vendorapps.PowerManagerProvider;

/**
 * The power module (040301 auto-brightness, 040306 high-performance mode) offers repairs 0401 and
 * 0402, and the repairs that the registry names turn the switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerDetectionTest {

    /**
     * Reads the first error's code; both items report at least one error before and after repair.
     */
    private static String errorNo(DiagnosisData data) {
        return data.getErrors().get(0).getErrorNo();
    }

    @Test
    public void brightnessAndHighPerformanceAreDetectedAndRepaired() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        SystemProperties.set("sys.oplus.high.performance", "1");
        Robolectric.setupContentProvider(PowerManagerProvider.class, "com.oplus.powermanager");

        // Results follow the order of the item numbers passed in.
        List<DiagnosisData> before = EngineRegistry.detect("040301", "040306");
        assertEquals("040301", before.get(0).getItemNo());
        assertEquals("t04030101", errorNo(before.get(0)));
        assertEquals("0401", before.get(0).getErrors().get(0).getRepairList());
        assertEquals("t04030601", errorNo(before.get(1)));
        assertEquals("0402", before.get(1).getErrors().get(0).getRepairList());

        assertEquals("SUCCESS", EngineRegistry.repair("0401", new HashMap<>()));
        assertEquals("SUCCESS", EngineRegistry.repair("0402", new HashMap<>()));

        List<DiagnosisData> after = EngineRegistry.detect("040301", "040306");
        // After the repairs the items report t7 and t8 instead of their abnormal codes.
        assertEquals("t7", errorNo(after.get(0)));
        assertEquals("t8", errorNo(after.get(1)));
    }
}
