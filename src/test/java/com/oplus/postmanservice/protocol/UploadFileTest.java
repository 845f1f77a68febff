/*
 * Feeds upload_file and mobile_detection_repair JSON commands to their handlers and captures each
 * reply through DataHandler.preResponse. setUp turns signature checking off and installs a fixed
 * AES key and IV. tearDown restores the earlier key and IV and turns verification back on, so
 * later tests find the shared AesKeyUtils state as before. The repair test swaps
 * DetectRepairManager's controller for one whose repair throws, then restores the real controller.
 */
package com.oplus.postmanservice.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.oplus.postmanservice.detectrepair.api.DetectRepairBinder;
import com.oplus.postmanservice.detectrepair.api.DetectRepairController;
import com.oplus.postmanservice.detectrepair.api.DetectRepairException;
import com.oplus.postmanservice.detectrepair.api.IDetectRepair;
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener;
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener;
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.protocol.encrypt.AesKeyUtils;
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PC's upload_file: a file sent in chunks is written under the external storage root and
 * answered with status "1". The command is a signed one and no signing key exists here, so the
 * check is switched off as the remote-diagnosis session switches it off; the reply is taken before
 * it is encrypted with the session key. A repair that the plug-in fails (mobile_detection_repair)
 * is answered too, its items failed.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    /**
     * These are captured when the test instance is built, which happens before setUp replaces
     * them.
     */
    private final SecretKey mOldKey = AesKeyUtils.getAESKey();
    private final byte[] mOldIv = AesKeyUtils.getIv();
    private final List<JsonObject> replies = new ArrayList<>();
    /**
     * send does nothing; only preResponse records replies, so no assertion depends on the
     * encrypted payload.
     */
    private final DataHandler pc = new DataHandler() {
        @Override
        public void send(String data) {
        }

        @Override
        public void preResponse(JsonObject response) {
            replies.add(response);
        }
    };

    @After
    public void tearDown() {
        SignatureVerifyHelper.enableVerified(true);
        AesKeyUtils.setAESKey(mOldKey);
        AesKeyUtils.setIv(mOldIv);
    }

    @Before
    public void setUp() {
        SignatureVerifyHelper.enableVerified(false);
        // Only the lengths matter here, a 32-byte key and a 12-byte IV; no assertion depends on
        // their contents.
        AesKeyUtils.setAESKey(new SecretKeySpec(new byte[32], "AES"));
        AesKeyUtils.setIv(new byte[12]);
        // the class fixes its root once per class loader: this folder when this test loads it first
        Environment.getExternalStorageDirectory().mkdirs();
    }

    @Test
    public void fileSentInTwoChunksIsSavedAndReportedAsReceived() throws Exception {
        UploadFile upload = new UploadFile();
        // The two chunks carry 3 and 2 bytes of the declared 5-byte total, numbered 1 and 2 by
        // buffer_num.
        upload.handle(chunk(1, "aGVs", 3), "1.0", pc);
        upload.handle(chunk(2, "bG8=", 2), "1.0", pc);

        // Two chunks give one reply, so the first chunk alone produces none; on failure the
        // message lists the replies.
        assertEquals(replies.toString(), 1, replies.size());
        assertEquals("upload_file_result", replies.get(0).get("command").getAsString());
        assertEquals("1", replies.get(0).get("status").getAsString());
    }

    @Test
    public void binaryFileIsSavedByteForByte() throws Exception {
        // 0xff 0xfe 0x00 0x80: no UTF-8 text
        new UploadFile().handle("{\"command\":\"upload_file\",\"protocol_version\":\"1.0\",\"cur_size\":4,"
                + "\"buffer_num\":1,\"buffer_data\":\"//4AgA==\",\"total_size\":4,\"category\":\"other\","
                + "\"file_name\":\"upload.bin\"}", "1.0", pc);

        // A single chunk whose cur_size equals total_size 4 completes the file in one call.
        assertEquals("1", replies.get(0).get("status").getAsString());
        // the root that the class fixed when it was first loaded, by this test or an earlier one
        Field root = UploadFile.class.getDeclaredField("rootDir");
        root.setAccessible(true);
        // get(null) reads the static rootDir, and the file is expected under its file_name there
        // with the exact four bytes.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe, 0, (byte) 0x80}, Files.readAllBytes(
                new File((File) root.get(null), "upload.bin").toPath()));
    }

    @Test
    public void repairThatThePluginFailsIsAnsweredWithItsItemsFailed() throws Exception {
        LinkedBlockingQueue<JsonObject> answers = new LinkedBlockingQueue<>();
        DataHandler client = new DataHandler() {
            @Override
            public void send(String data) {
            }

            @Override
            public void preResponse(JsonObject response) {
                answers.add(response);
            }
        };
        // the plug-in's repair throws, as DetectRepairBinder hands such an error back
        DetectRepairManager manager = DetectRepairManager.getInstance();
        // The real controller is saved so the finally block can put it back even if the handler
        // throws.
        DetectRepairController bound = manager.mDetectRepairController;
        // Only repair matters in this stub; detect, request and cancelDetect do nothing.
        manager.mDetectRepairController = DetectRepairController.Companion.wrapBinder(new DetectRepairBinder(
                new IDetectRepair() {
                    @Override
                    public void detect(DetectCommand command, DetectListener listener) {
                    }

                    @Override
                    public void request(String command, String params, RequestListener listener) {
                    }

                    @Override
                    public void repair(RepairCommand command, RepairListener listener) throws DetectRepairException {
                        throw new DetectRepairException(new IllegalStateException("repair failed"));
                    }

                    @Override
                    public void cancelDetect(DeviceCommand command) {
                    }
                }));
        JsonObject answer;
        try {
            new MobileDetectionRepair().handle("{\"command\":\"mobile_detection_repair\",\"protocol_version\":\"1.0\","
                    + "\"detecting_num\":[\"0401\",\"0402\"]}", "1.0", client);
            // The answer arrives through the listener, so the queue is polled for up to 5 seconds;
            // null means no answer came.
            answer = answers.poll(5, TimeUnit.SECONDS);
        } finally {
            manager.mDetectRepairController = bound;
        }

        assertNotNull("the client got no answer", answer);
        assertEquals("mobile_detection_repair_result", answer.get("command").getAsString());
        // Each requested repair number is answered FAILED, in request order.
        assertEquals("[{\"detecting_num\":\"0401\",\"result\":\"FAILED\"},{\"detecting_num\":\"0402\",\"result\":\"FAILED\"}]",
                answer.get("repair_result_info").toString());
    }

    /**
     * Builds one chunk of a 5-byte upload.txt: number becomes buffer_num, data the base64 payload
     * and size its cur_size.
     */
    private static String chunk(int number, String data, int size) {
        return "{\"command\":\"upload_file\",\"protocol_version\":\"1.0\",\"cur_size\":" + size
                + ",\"buffer_num\":" + number + ",\"buffer_data\":\"" + data
                + "\",\"total_size\":5,\"category\":\"other\",\"file_name\":\"upload.txt\"}";
    }
}
