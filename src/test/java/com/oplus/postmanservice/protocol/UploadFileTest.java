package com.oplus.postmanservice.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonObject;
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

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PC's upload_file: a file sent in chunks is written under the external storage root and
 * answered with status "1". The command is a signed one and no signing key exists here, so the
 * check is switched off as the remote-diagnosis session switches it off; the reply is taken before
 * it is encrypted with the session key.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    private final SecretKey mOldKey = AesKeyUtils.getAESKey();
    private final byte[] mOldIv = AesKeyUtils.getIv();
    private final List<JsonObject> replies = new ArrayList<>();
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
        AesKeyUtils.setAESKey(new SecretKeySpec(new byte[32], "AES"));
        AesKeyUtils.setIv(new byte[12]);
        // the class fixes its root once per class loader: this folder when this test loads it first
        Environment.getExternalStorageDirectory().mkdirs();
    }

    @Test
    public void fileSentInTwoChunksIsSavedAndReportedAsReceived() throws Exception {
        UploadFile upload = new UploadFile();
        upload.handle(chunk(1, "aGVs", 3), "1.0", pc);
        upload.handle(chunk(2, "bG8=", 2), "1.0", pc);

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

        assertEquals("1", replies.get(0).get("status").getAsString());
        // the root that the class fixed when it was first loaded, by this test or an earlier one
        Field root = UploadFile.class.getDeclaredField("rootDir");
        root.setAccessible(true);
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe, 0, (byte) 0x80}, Files.readAllBytes(
                new File((File) root.get(null), "upload.bin").toPath()));
    }

    private static String chunk(int number, String data, int size) {
        return "{\"command\":\"upload_file\",\"protocol_version\":\"1.0\",\"cur_size\":" + size
                + ",\"buffer_num\":" + number + ",\"buffer_data\":\"" + data
                + "\",\"total_size\":5,\"category\":\"other\",\"file_name\":\"upload.txt\"}";
    }
}
