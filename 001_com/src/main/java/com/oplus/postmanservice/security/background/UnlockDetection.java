/*
 * Turns the unlock record fetched by SecurityHidlHelper into one DiagnosisData for item "000301".
 * detect keeps the caller's list and fetches the record. If the record has at least 64 bytes,
 * parseRecord splits it into fields and checkRecord decides the result. Every outcome goes through
 * addResult, which appends the entry to that list. Parsed state lives in fields that are never
 * reset, so each detection needs a new instance; SecurityDetection creates one each time.
 */
package com.oplus.postmanservice.security.background;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.security.util.SecurityHidlHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Checks the unlock record read from the cryptoeng service.
 *
 * <p>
 * record layout:
 * magic (4) | default SHA256 hash (32) | 4 bytes | chip id hash (16) | unlock count (4) | unlock state (4)
 * </p>
 */
public class UnlockDetection {

    /**
     * Held as ints so it can be compared with header, which parseRecord fills with unsigned byte
     * values.
     */
    public static final int[] EXPECTED_MAGIC = {0x8A, 0x97, 0x9C, 0x93};

    // src: ICryptoeng::invoke_command(0x5B)
    public final int[] header = new int[4];  // 4 bytes

    /**
     * Record bytes 40..55; defaultHash below is record bytes 4..35.
     */
    public final byte[] chipIdHash = new byte[16]; // 16 bytes
    public final byte[] defaultHash = new byte[32]; // 32 bytes

    // record bytes 36..63 followed by the salt, hashed for the integrity check
    public final byte[] hashInput = new byte[32]; // 32 bytes
    /**
     * Four zero bytes that parseRecord writes into hashInput[28..31], after record bytes 36..63
     * fill slots 0..27.
     */
    public final static byte[] PADDING = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    public final DiagnosisData diagnosisData = new DiagnosisData();

    // unlock count from the record
    public int unlockCount = 0;
    public int unlockState = 0;
    /**
     * Counts zero bytes across the whole record, including bytes past index 63.
     */
    public int zeroByteCount = 0;

    public List diagnosisList;

    /**
     * Writes two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public final String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * Little-endian: {0x02, 0x01, 0, 0} gives 0x0102 = 258. A fourth byte with its top bit set
     * gives a negative int.
     */
    public final int bytesToInt(byte[] data) {
        int res = 0;
        for (int i = 0; i < data.length; i++) {
            res = res + ((data[i] & 0xff) << (8 * i));
        }
        return res;
    }

    /**
     * The checks run in order, and the first one that fails decides the result. With exactly 64
     * bytes, a zero count of 64 means every byte is zero. Failures of magic, chip id or hash pass
     * abnormal=true. A clean record whose count or state is positive passes false.
     */
    public final void checkRecord() {
        if (zeroByteCount >= 64) {
            Log.w("UnlockDetection", "all default value, not supported yet");
            addResult(DiagnosisResult.UNSUPPORTED, false);
            return;
        }

        if (!Arrays.equals(header, EXPECTED_MAGIC)) {
            Log.w("UnlockDetection", "magic changed");
            addResult(DiagnosisResult.ABNORMAL, true);
            return;
        }

        if (!isChipIdMatch()) {
            Log.w("UnlockDetection", "serialNo changed");
            addResult(DiagnosisResult.ABNORMAL, true);
            return;
        }

        if (!isHashMatch()) {
            Log.w("UnlockDetection", "hash not equal");
            addResult(DiagnosisResult.ABNORMAL, true);
            return;
        }

        // Reached only after the magic, chip id and hash checks have passed.
        if (unlockCount > 0 || unlockState > 0) {
            Log.i("UnlockDetection", "checkUnlockRecord: mUnlockState: " + unlockState + "mUnlockCount : " + unlockCount);
            addResult(DiagnosisResult.ABNORMAL, false);
            return;
        }

        addResult(DiagnosisResult.NORMAL, false);
    }

    public final byte[] sha256(byte[] input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            return messageDigest.digest(input);
        } catch (NoSuchAlgorithmException exception) {
            // The empty array's hex is "", which cannot equal a 64-digit stored hash.
            return new byte[0];
        }
    }

    public final boolean isHashMatch() {
        String standard = toHex(defaultHash);
        // Comparing hex strings gives the same answer as comparing the raw bytes.
        String current = toHex(sha256(hashInput));
        Log.d("UnlockDetection", "default: " + standard);
        Log.d("UnlockDetection", "current: " + current);
        return Objects.equals(standard, current);
    }

    public final boolean isChipIdMatch() {
        String chipId = DeviceInfoUtils.getCompatibleChipId();
        // Right-pads short ids with '0' up to 8 characters, so "1a2b" is hashed as "1a2b0000".
        // Longer ids are hashed unchanged.
        while (chipId.length() < 8) {
            chipId += "0";
        }
        byte[] sha256Id = sha256(chipId.getBytes(StandardCharsets.UTF_8));
        // Keeps only the first 16 bytes of the digest, the width of chipIdHash.
        byte[] truncatedId = Arrays.copyOf(sha256Id, 16);
        String idString = toHex(truncatedId);
        String savedId = toHex(chipIdHash);
        return TextUtils.equals(idString, savedId);
    }

    public final void parseRecord(ArrayList data) {
        byte[] countBytes = new byte[4];
        byte[] stateBytes = new byte[4];
        int index = 0;
        // Bytes after index 63 fall through every branch and only feed zeroByteCount.
        for (byte value : (ArrayList<Byte>) data) {
            if (value == 0) {
                zeroByteCount++;
            }
            if (index < 4) {
                // Stored unsigned, so a 0x8A byte becomes 138 and matches EXPECTED_MAGIC.
                header[index] = Byte.toUnsignedInt(value);
            } else if (index < 36) {
                defaultHash[index - 4] = value;
            } else if (index < 40) {
                hashInput[index - 36] = value;
            } else if (index < 56) {
                hashInput[index - 36] = value;
                chipIdHash[index - 40] = value;
            } else if (index < 60) {
                hashInput[index - 36] = value;
                countBytes[index - 56] = value;
            } else if (index < 64) {
                hashInput[index - 36] = value;
                stateBytes[index - 60] = value;
            }
            index++;
        }

        // index restarts at 64 here, so the padding lands in hashInput[28..31] for any record length.
        index = 64;
        for (byte pad : PADDING) {
            hashInput[index - 36] = pad;
            index++;
        }

        // The count comes from record bytes 56..59 and the state from bytes 60..63.
        unlockCount = bytesToInt(countBytes);
        unlockState = bytesToInt(stateBytes);
    }

    /**
     * For NORMAL and ABNORMAL, the error number depends on unlockState, abnormal=true overrides
     * it, and the single parameter is unlockCount in decimal. UNSUPPORTED gets only a log line,
     * and its ErrorData carries no number. Each call appends the same diagnosisData object to
     * diagnosisList.
     */
    public final void addResult(DiagnosisResult result, boolean abnormal) {
        ErrorData errorData = new ErrorData();
        switch (result) {
            case NORMAL:
            case ABNORMAL:
                errorData.setErrorNo(unlockState > 0 ? "t00030102" : "t00030103");
                if (abnormal) {
                    errorData.setErrorNo("t00030100");
                }
                String[] params = new String[1];
                params[0] = "" + unlockCount;
                errorData.setParams(params);
                break;
            default:
                Log.w("UnlockDetection","result " + result);
        }
        diagnosisData.setDiagnosisResult(result.getCode());
        diagnosisData.addErrorData(errorData);
        diagnosisList.add(diagnosisData);
    }

    /**
     * 获取加密解锁信息
     */
    public void detect(List list) {
        // Must be set before any addResult call, because addResult appends to this list.
        this.diagnosisList = list;
        diagnosisData.setItemNo("000301");
        ArrayList records = SecurityHidlHelper.getUnlockRecord();
        // Records shorter than 64 bytes are reported UNSUPPORTED without being parsed. The size
        // test already covers an empty list.
        if (records == null || records.isEmpty() || records.size() < 64) {
            Log.w("UnlockDetection", "invalid record: " + list);
            addResult(DiagnosisResult.UNSUPPORTED, false);
            return;
        }
        parseRecord(records);
        checkRecord();
    }
}
