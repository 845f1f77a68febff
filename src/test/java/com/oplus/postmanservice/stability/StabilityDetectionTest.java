/*
 * Runs item 170701 through EngineRegistry with the global developer and ADB settings switched on
 * and the detect status set to remote diagnosis. It then runs repair 0102 through the same
 * registry. Detection must mark the item abnormal ("1") with error t01011001 naming repair 0102.
 * The repair must answer SUCCESS and leave both settings at 0. The detect status is static state
 * in DetectFilter, so idle resets it after each test.
 */
package com.oplus.postmanservice.stability;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * 170701 in a remote diagnosis: the ADB/debug switches make the item abnormal with repair 0102,
 * and the repair that the registry names turns them off.
 */
@RunWith(RobolectricTestRunner.class)
public class StabilityDetectionTest {

    @After
    public void idle() {
        DetectFilter.resetIdleStatus();
    }

    @Test
    public void adbSwitchesOnAreAbnormalAndRepaired() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        // The status is set before detect runs, since the check is made under remote diagnosis.
        DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);

        // detect returns a list of DiagnosisData, and the item's data is the first entry.
        DiagnosisData adb = EngineRegistry.detect("170701").get(0);
        assertEquals("1", adb.getDiagnosisResult());
        assertEquals("t01011001", adb.getErrors().get(0).getErrorNo());
        assertEquals("0102", adb.getErrors().get(0).getRepairList());

        assertEquals("SUCCESS", EngineRegistry.repair("0102", new HashMap<>()));
        // The default of 1 means a setting that the repair removed, instead of writing 0, would
        // fail here rather than read as off.
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 1));
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1));
    }
}
