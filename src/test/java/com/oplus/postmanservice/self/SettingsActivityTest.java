/*
 * Robolectric test of the settings screen, run against two local servers from the configserver and
 * updateserver packages. @Config instruments those packages so they run inside the sandbox. Before
 * the test, system properties turn on the debug flags and point the app at both servers, with CN
 * as the region and oppo as the brand. The test waits until the fragment has both its remote menu
 * rows and its update flag, then clicks three rows and checks each intent that gets started.
 */
package com.oplus.postmanservice.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import androidx.preference.Preference;

import com.oplus.postmanservice.self.ui.ResultListNewActivity;
import com.oplus.postmanservice.self.ui.main.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import configserver.RemoteConfigServer;
import updateserver.UpdateServer;

/**
 * The settings screen: the history row, the rows that PostmanRouter's remote router adds once the
 * region config is loaded, and the version row that opens the app store when the update server has a
 * newer version (the app reads the brand and the server hosts once per process: a sandbox of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"configserver", "updateserver"})
public class SettingsActivityTest {
    // The config server answers the region lookups; it is created before each test and stopped
    // after it.
    private RemoteConfigServer server;
    // The update server supplies the token and the published version that the version row checks
    // against.
    private UpdateServer updates;

    @Before
    public void pointTheAppAtTheConfigServer() throws Exception {
        // The server is built with 0 and its address is then read back through getUrl, so the test
        // relies on no fixed port.
        server = new RemoteConfigServer(0);
        // An empty JSON config is served for CN, which is the same region written to
        // ro.oplus.pipeline.region below.
        server.putConfig("CN", "{}");
        // The URL override is set together with the ftm_debug flag, so the app reads the config
        // from the local server.
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", server.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "CN");
        SystemProperties.set("ro.product.brand", "oppo");
        updates = new UpdateServer(0);
        SystemProperties.set("plugin_debug", "true");
        SystemProperties.set("plugin_update_url", updates.getUrl());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The token for the app's own package expires 3,600,000 ms (one hour) after now, so it
        // stays valid for the whole test.
        updates.grantToken(pkg, "token-1", 4, System.currentTimeMillis() + 3_600_000L);
        // Publishes version code 16000003, named "16.0.3", with size 2048 for the app's own
        // package.
        updates.publishApp(pkg, 16000003, "16.0.3", 2048);
    }

    // Both servers are stopped after each test, so the next @Before starts fresh servers with
    // fresh addresses.
    @After
    public void stopServer() {
        server.stop();
        updates.stop();
    }

    @Test
    public void historyRemoteDiagnosisAndVersionRowsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits until both conditions hold: remote rows have been added and the update check has
        // set updateFound. The loop is capped at 500 rounds of idle plus 20 ms.
        for (int i = 0; i < 500 && (settings.menuPreferences.isEmpty() || !settings.updateFound); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // With the CN config of "{}", the remote router adds exactly one row, titled Remote
        // diagnosis.
        assertEquals(1, settings.menuPreferences.size());
        Preference remote = settings.menuPreferences.get(0);
        assertEquals("Remote diagnosis", remote.getTitle().toString());
        remote.performClick();
        // The click starts an intent with the verify action, restricted by setPackage to this app.
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.postmanservice.remotediagnosis.verify", verify.getAction());
        assertEquals(app.getPackageName(), verify.getPackage());

        // The history row is looked up by its preference key and must open ResultListNewActivity.
        settings.findPreference(app.getString(R.string.key_check_history)).performClick();
        assertEquals(ResultListNewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once updateFound is set, clicking the version row starts ACTION_VIEW with a data URI
        // that contains the package name.
        settings.versionPreference.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(app.getPackageName()));
    }
}
