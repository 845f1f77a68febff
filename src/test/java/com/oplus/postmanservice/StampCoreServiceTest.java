/*
 * Each test creates a PcSession to capture frames and reaches StampCoreService either through
 * ProcessCmdService (run) or by starting it directly. It then waits about five seconds at most for
 * the expected number of frames. The chunk test writes 70000 random bytes to the stamp zip path
 * and reassembles the base64 chunks in order to compare them. The static session is cleared after
 * each test.
 */
package com.oplus.postmanservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.PcSession;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.logcollection.LogCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/**
 * Stamp file transfer: a PC's get_logfile (log_mode socket) on the old command path starts
 * StampCoreService, which sends the prepared log zip to the PC in 64 KiB base64 chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class StampCoreServiceTest {

    @After
    public void tearDown() {
        // A static field: cleared so one test's session does not reach the next.
        ConnectionHolder.session = null;
    }

    @Test
    public void preparedLogZipReachesThePcInChunks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The collector is marked early-prepared and ready with value "1" before the command is
        // sent; in that state the test expects the existing zip to be sent as it is.
        LogCollector.setEarlyPrepared(app);
        LogCollector.setLogReady(app, "1");
        // 70000 bytes is more than one 65536-byte chunk, so the first frame carries 65536 bytes
        // and the second 4464, which is why two frames are wanted.
        byte[] zip = new byte[70000];
        // The fixed seed 7 gives the same content on every run.
        new Random(7).nextBytes(zip);
        // the path is fixed once per class loader, in the cache folder of the test that loaded it first
        new File(Constants.STAMP_LOG_ZIP_PATH).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(Constants.STAMP_LOG_ZIP_PATH)) {
            out.write(zip);
        }
        PcSession pc = new PcSession();
        List<JSONObject> chunks = run(
                "{\"command\":\"get_logfile\",\"log_mode\":\"socket\",\"log_type\":\"all\"}", pc, 2);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            // Data frames count from 1, and each one repeats the full file length; decoding them
            // in order rebuilds the file.
            assertEquals(i + 1, chunks.get(i).getInt("buffer_num"));
            assertEquals(70000, chunks.get(i).getLong("total_size"));
            received.write(Base64.getDecoder().decode(chunks.get(i).getString("buffer_data")));
        }
        assertArrayEquals(zip, received.toByteArray());
    }

    @Test
    public void missingStampDbIsAnsweredWithOneEmptyChunk() throws Exception {
        JSONObject empty = run("{\"command\":\"get_dbfile\"}", new PcSession(), 1).get(0);
        assertEquals("db_file_buffer", empty.getString("command"));
        // The empty answer uses buffer_num 0, unlike data frames, which start at 1.
        assertEquals(0, empty.getInt("buffer_num"));
        assertEquals("", empty.getString("buffer_data"));
    }

    @Test
    public void startWithoutCommandIsIgnoredAndTheNextCommandServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PcSession pc = new PcSession();
        // The first start carries no command extra; the second start on the same controller
        // supplies get_dbfile, and exactly one frame must result.
        ServiceController<StampCoreService> stamp = Robolectric.buildService(StampCoreService.class,
                new Intent(app, StampCoreService.class)).create().startCommand(0, 1);
        stamp.withIntent(new Intent(app, StampCoreService.class).putExtra("command", "get_dbfile"))
                .startCommand(0, 2);
        // Waits up to 100 rounds of 50 ms, about five seconds, for the first frame to arrive.
        for (int i = 0; i < 100 && pc.sent.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Exactly one frame shows that the start without a command sent nothing.
        assertEquals(pc.sent.toString(), 1, pc.sent.size());
        assertEquals("db_file_buffer", pc.sent.get(0).getString("command"));
        stamp.destroy();
    }

    /** Sends the command through ProcessCmdService, runs the service it starts, waits for frames. */
    private static List<JSONObject> run(String dataJson, PcSession pc, int wanted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ProcessCmdService.class,
                new Intent(app, ProcessCmdService.class).putExtra("dataJson", dataJson))
                .create().startCommand(0, 1);
        Intent started;
        do {
            // Started services are popped in order until one targets StampCoreService; a null
            // means none was started, and the test fails there.
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (started.getComponent() == null
                || !StampCoreService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records startService calls, so the intent ProcessCmdService built is
        // replayed into a real StampCoreService instance.
        Robolectric.buildService(StampCoreService.class, started).create().startCommand(0, 1);
        // Polls up to 100 rounds of 50 ms for the wanted number of frames, then fails with the
        // frames received if the count differs.
        for (int i = 0; i < 100 && pc.sent.size() < wanted; i++) {
            Thread.sleep(50);
        }
        assertEquals(pc.sent.toString(), wanted, pc.sent.size());
        // Copies the frames, so sends after this point do not change the returned list.
        return new ArrayList<>(pc.sent);
    }
}
