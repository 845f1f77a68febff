package com.oplus.rftoolkitlib;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The channel tables of the PA test: default, project and user channel files. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    @Test
    public void malformedUserChannelFileIsNotLoaded() throws Exception {
        ChannelManager channels = ChannelManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && channels.mLoaded != CommonCfgManager.CfgLoadState.LOADED; i++) {
            Thread.sleep(50);
        }
        // the user's file, as loadUser finds it (relative to the working directory)
        File dir = new File("sdcard" + File.separator + "rftoolkit");
        File user = new File(dir, "user_chan.xml");
        dir.mkdirs();
        try {
            Files.write(user.toPath(), "<RFTOOLKIT><RAT name=\"LTE\"><Band".getBytes(StandardCharsets.UTF_8));
            assertFalse(channels.loadUser());
        } finally {
            user.delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }
}
