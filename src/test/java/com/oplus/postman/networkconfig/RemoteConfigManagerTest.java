package com.oplus.postman.networkconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.oplus.postmanservice.common.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import configserver.RemoteConfigServer;

/**
 * The region config: fetched from the config server that the ftm_debug / ftm_update_url
 * properties point at, kept in the map and the cache; a cache younger than seven days is used without
 * asking the server. A sandbox of its own: the app reads the config host once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "configserver")
public class RemoteConfigManagerTest {
    private RemoteConfigServer server;

    @Before
    public void pointTheAppAtTheConfigServer() throws Exception {
        server = new RemoteConfigServer(0);
        SystemProperties.set("ftm_debug", "true");
        SystemProperties.set("ftm_update_url", server.getUrl());
        SystemProperties.set("ro.oplus.pipeline.region", "EUEX");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void regionConfigComesFromTheServerOfTheRegion() {
        server.putConfig("EUEX", "{\"dfx_diag_tts_url\":\"http://127.0.0.1:1/tts\"}");

        RemoteConfigManager.getInstance().loadConfig().blockingFirst();

        assertEquals("http://127.0.0.1:1/tts",
                RemoteConfigManager.getInstance().getStringConfigByKey("dfx_diag_tts_url", ""));
        assertTrue(server.requests.get(0).contains("\"regionMark\":\"EUEX\""));
    }

    /** A cache younger than seven days is used as it is, without asking the server. */
    @Test
    @Config(instrumentedPackages = {"configserver", "pcpeer"}) // a sandbox of its own: the manager starts fresh
    public void cacheYoungerThanSevenDaysIsUsedWithoutAskingTheServer() {
        server.putConfig("EUEX", "{\"dfx_diag_tts_url\":\"http://127.0.0.1:1/new\"}");
        SharedPrefsUtils.putString("key_network_config_cache", "{\"dfx_diag_tts_url\":\"http://127.0.0.1:1/cached\"}");
        SharedPrefsUtils.putLong("key_last_network_config_update_time",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));

        assertEquals("http://127.0.0.1:1/cached",
                RemoteConfigManager.getInstance().getStringConfigByKey("dfx_diag_tts_url", ""));
        assertTrue(server.requests.isEmpty());
    }
}
