/*
 * Drives the third-party items through EngineRegistry against state the tests write directly:
 * secure and system settings, Robolectric content providers registered under the authorities the
 * items query, the shadow package manager, and the OplusMultiAppManager singleton. Each check
 * reads the first error of the first DiagnosisData that detect returns; a passing item reports t7.
 * Where a repair is offered, it is run by number through EngineRegistry.repair, and the test
 * checks both the setting it wrote and a fresh detection. install seeds a package, and app also
 * inserts a startup row for it.
 */
package com.oplus.postmanservice.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Settings;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import vendorapps.AppStateConfigProvider;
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
        // The repair number must appear both in the repair list string and as the first RepairInfo
        // entry.
        assertEquals("1702", error.getRepairInfoList().get(0).getRepairNo());

        assertEquals("SUCCESS", EngineRegistry.repair("1702", new HashMap<>()));
        assertEquals(1, Settings.Secure.getInt(resolver, "notification_wake_screen", 0));
        // A fresh detection after the repair must now pass with t7.
        assertEquals("t7", EngineRegistry.detect("170105").get(0).getErrors().get(0).getErrorNo());
    }

    /**
     * 170108 (app badges): any badge type but 0 passes; 0 offers repair 1705, which sets it to 1; a
     * badge type never set fails without a repair. (The settings are the current user's, as the kit
     * reads them.)
     */
    @Test
    public void badgesOffAreRepairedAndUnsetOnesOnlyReported() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This runs before any badge_type_global write, so the value is unset. That failure
        // carries a null repair list, unlike the failure for 0 further down.
        ErrorData unset = EngineRegistry.detect("170108").get(0).getErrors().get(0);
        assertEquals("t17010801", unset.getErrorNo());
        assertNull(unset.getRepairList());

        // Any non-zero value passes, and 2 stands for that case.
        Settings.System.putIntForUser(resolver, "badge_type_global", 2, UserHandle.USER_CURRENT);
        assertEquals("t7", EngineRegistry.detect("170108").get(0).getErrors().get(0).getErrorNo());

        Settings.System.putIntForUser(resolver, "badge_type_global", 0, UserHandle.USER_CURRENT);
        ErrorData off = EngineRegistry.detect("170108").get(0).getErrors().get(0);
        assertEquals("t17010801", off.getErrorNo());
        assertEquals("1705", off.getRepairList());
        assertEquals("SUCCESS", EngineRegistry.repair("1705", new HashMap<>()));
        assertEquals(1, Settings.System.getIntForUser(resolver, "badge_type_global", 0, UserHandle.USER_CURRENT));
    }

    /**
     * 170303: the apps that the startup manager keeps from starting themselves are named by label,
     * never updated preinstalled apps left out.
     */
    @Test
    public void appsKeptFromSelfStartAreNamed() throws Exception {
        Robolectric.setupContentProvider(StartupProvider.class, "com.oplus.startup.provider");
        app("com.example.chat", "Chat", 0, 0);
        // Maps is a system app that has been updated, so it is still named.
        app("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 0);
        // Clock is a preinstalled system app that was never updated, so it is left out even though
        // its state is 0.
        app("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 0);
        // Mail has startup state 1 and is not named. Only rows with state 0 count as kept from
        // starting.
        app("com.example.mail", "Mail", 0, 1);

        ErrorData error = EngineRegistry.detect("170303").get(0).getErrors().get(0);
        assertEquals("t17030301", error.getErrorNo());
        // The names are joined by the ideographic comma into one parameter, so Chat and Maps give
        // "Chat、Maps".
        assertEquals("Chat、Maps", error.getParams().get(0));
    }

    /**
     * App clones: 170601 names an installed app of multi_app_list without a clone; once cloned, 170602
     * names it while its clone's access mode isn't 0 (repairs 1707/1708 open the multi-app screen).
     */
    @Test
    public void missingAndLockedAppClonesAreNamed() throws Exception {
        OplusMultiAppManager clones = OplusMultiAppManager.getInstance();
        install("com.tencent.mm", "Chat", 0);
        // Status 0 means no clone exists, which is the case 170601 reports.
        clones.setMultiAppStatus("com.tencent.mm", 0);

        ErrorData missing = EngineRegistry.detect("170601").get(0).getErrors().get(0);
        assertEquals("t17060101", missing.getErrorNo());
        assertEquals("Chat", missing.getParams().get(0));

        // Once the clone exists, 170601 passes. An access mode of 1 makes 170602 report the app
        // instead.
        clones.setMultiAppStatus("com.tencent.mm", 1);
        clones.setMultiAppAccessMode("com.tencent.mm", 1);
        assertEquals("t7", EngineRegistry.detect("170601").get(0).getErrors().get(0).getErrorNo());
        ErrorData access = EngineRegistry.detect("170602").get(0).getErrors().get(0);
        assertEquals("t17060201", access.getErrorNo());
        assertEquals("Chat", access.getParams().get(0));
        assertEquals("1708", access.getRepairList());
        // OplusMultiAppManager is reached through getInstance, so its state can carry into later
        // tests; the access mode is put back to 0 here.
        clones.setMultiAppAccessMode("com.tencent.mm", 0);
    }

    /** 170603: an app's video-call beauty switch off offers repair 1709, which turns it on. */
    @Test
    public void videoBeautyOffIsTurnedOn() throws Exception {
        // Registers the provider that backs the video_beauty URI inserted into below.
        Robolectric.setupContentProvider(AppStateConfigProvider.class, "oplus.provider.settings.AppStateConfigProvider");
        install("com.tencent.mm", "Chat", 0);
        ContentValues off = new ContentValues();
        off.put("pkg", "com.tencent.mm");
        // isOpen is stored as the string "0", which marks the beauty switch as off for this
        // package.
        off.put("isOpen", "0");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://oplus.provider.settings.AppStateConfigProvider/video_beauty"), off);

        ErrorData error = EngineRegistry.detect("170603").get(0).getErrors().get(0);
        assertEquals("t17060301", error.getErrorNo());
        assertEquals("1709", error.getRepairList());
        assertEquals("SUCCESS", EngineRegistry.repair("1709", new HashMap<>()));
        // After repair 1709 succeeds, a fresh detection must pass, so the repair must have turned
        // the switch on in the provider.
        assertEquals("t7", EngineRegistry.detect("170603").get(0).getErrors().get(0).getErrorNo());
    }

    private static void app(String pkg, String label, int flags, int startupState) {
        install(pkg, label, flags);
        ContentValues row = new ContentValues();
        row.put("pkg", pkg);
        // The state column is what 170303 reads to decide whether a package is kept from starting.
        row.put("state", startupState);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.oplus.startup.provider/startup"), row);
    }

    private static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // With nonLocalizedLabel set, loadLabel returns this text without needing resources, which
        // gives the names the items report.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // The shadow package manager then lists the package as installed for every item that
        // queries packages.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
