/*
 * Tests the background check for item 000301 by building 64-byte unlock records, passing them to
 * ICryptoeng and reading back the one result that the module reports through its listener. The
 * tests vary the chip id, the count and state, and the record length, then check the result code
 * and the first error number.
 */
package com.oplus.postmanservice.security.background;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng;

/**
 * Item 000301 (unlock record of the crypto engine), made as the engine makes a background module:
 * by its class name and (IDetectCompleteListener) constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDetectionTest {

    /**
     * Creates the module by reflection through its listener constructor, runs item 000301 and
     * collects the listener's results into the list, which must then hold exactly one entry for
     * that item.
     */
    private static DiagnosisData detect() throws Exception {
        List<DiagnosisData> results = new ArrayList<>();
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        Object module = Class.forName("com.oplus.postmanservice.security.background.SecurityDetection")
                .getConstructor(IDetectCompleteListener.class).newInstance(listener);
        ((SecurityDetection) module).run(Collections.singletonList("000301"));
        assertEquals(1, results.size());
        assertEquals("000301", results.get(0).getItemNo());
        return results.get(0);
    }

    /** magic | sha256(bytes 36..63 + 4 zero bytes) | 4 bytes | chip id hash | count | state */
    private static byte[] record(String chipId, int count, int state) throws Exception {
        // Little-endian, so count and state are written least significant byte first.
        ByteBuffer record = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{(byte) 0x8A, (byte) 0x97, (byte) 0x9C, (byte) 0x93});
        // Bytes 4 to 35 are left for the digest and bytes 36 to 39 stay zero; the chip id hash
        // takes 40 to 55, count 56 to 59 and state 60 to 63.
        record.position(40);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        record.put(Arrays.copyOf(sha.digest(chipId.getBytes(StandardCharsets.UTF_8)), 16));
        record.putInt(count).putInt(state);
        byte[] bytes = record.array();
        // The 28 bytes from 36 to 63 are padded with zeros to 32 before hashing.
        byte[] hashed = Arrays.copyOf(Arrays.copyOfRange(bytes, 36, 64), 32);
        // The digest is written last because it covers the fields placed after it.
        System.arraycopy(sha.digest(hashed), 0, bytes, 4, 32);
        return bytes;
    }

    @Test
    public void unlockRecordGivesNormalUnlockedOrUnsupported() throws Exception {
        SystemProperties.set("ro.boot.chipid", "1a2b3c4d");

        ICryptoeng.setUnlockRecord(record("1a2b3c4d", 0, 0));
        assertEquals("0", detect().getDiagnosisResult());

        ICryptoeng.setUnlockRecord(record("1a2b3c4d", 2, 1));
        DiagnosisData unlocked = detect();
        assertEquals("1", unlocked.getDiagnosisResult());
        assertEquals("t00030102", unlocked.getErrors().get(0).getErrorNo());

        // The system property still says 1a2b3c4d, so the stored chip id hash no longer matches.
        ICryptoeng.setUnlockRecord(record("99999999", 0, 0));
        assertEquals("t00030100", detect().getErrors().get(0).getErrorNo());

        ICryptoeng.setUnlockRecord(new byte[64]);
        assertEquals("2", detect().getDiagnosisResult());
    }

    @Test
    public void unlockRecordLongerThan64BytesIsChecked() throws Exception {
        SystemProperties.set("ro.boot.chipid", "1a2b3c4d");

        // Four extra zero bytes are appended; the expected result stays the same as for the
        // 64-byte record.
        ICryptoeng.setUnlockRecord(Arrays.copyOf(record("1a2b3c4d", 0, 0), 68));
        assertEquals("0", detect().getDiagnosisResult());
    }
}
