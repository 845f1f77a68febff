package com.oplus.postmanservice.thirdparty;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * 170105 (screen wakes on notifications) through the third-party module and the thirdkit SDK: off
 * gives t17010501 with repair 1702, and the repair task that the registry names turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyDetectionTest {

    @Test
    public void wakeOnNotificationOffIsDetectedAndRepaired() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "notification_wake_screen", 0);

        DiagnosisData wake = EngineRegistry.detect("170105").get(0);
        ErrorData error = wake.getErrors().get(0);
        assertEquals("t17010501", error.getErrorNo());
        assertEquals("1702", error.getRepairList());
        assertEquals("1702", error.getRepairInfoList().get(0).getRepairNo());

        assertEquals("SUCCESS", EngineRegistry.repair("1702", new HashMap<>()));
        assertEquals(1, Settings.Secure.getInt(resolver, "notification_wake_screen", 0));
        assertEquals("t7", EngineRegistry.detect("170105").get(0).getErrors().get(0).getErrorNo());
    }
}
