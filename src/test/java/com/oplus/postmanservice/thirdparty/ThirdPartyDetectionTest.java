package com.oplus.postmanservice.thirdparty;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import vendorapps.StartupProvider;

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

    /**
     * 170303: the apps that the startup manager keeps from starting themselves are named by label,
     * never updated preinstalled apps left out.
     */
    @Test
    public void appsKeptFromSelfStartAreNamed() throws Exception {
        Robolectric.setupContentProvider(StartupProvider.class, "com.oplus.startup.provider");
        app("com.example.chat", "Chat", 0, 0);
        app("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 0);
        app("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 0);
        app("com.example.mail", "Mail", 0, 1);

        ErrorData error = EngineRegistry.detect("170303").get(0).getErrors().get(0);
        assertEquals("t17030301", error.getErrorNo());
        assertEquals("Chat、Maps", error.getParams().get(0));
    }

    private static void app(String pkg, String label, int flags, int startupState) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ContentValues row = new ContentValues();
        row.put("pkg", pkg);
        row.put("state", startupState);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.oplus.startup.provider/startup"), row);
    }
}
