/*
 * Checks the device's unlock record, read as a byte list through SecurityHidlHelper, and appends
 * one diagnosis entry with item number 000301. startCheck stores the target list and rejects short
 * records. It then runs parseUnlockRecord, which splits the bytes into fields and builds the
 * verify data, and after that checkUnlockRecord. The first check that fails decides the result,
 * and setResult turns the result into an error number plus, when normal, the unlock count.
 */
package com.oplus.postmanservice.diagnosisengine.detection;

import android.text.TextUtils;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.util.SecurityHidlHelper;
import com.oplus.postmanservice.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * unlock detection
 */
public class UnlockDetection {
    private static final String TAG = "UnlockDetection";
    /**
     * A record needs at least 64 bytes: 4 magic, 32 hash, 4 version, 16 serial, 4 count and 4
     * state.
     */
    private static final int NORMAL_UNLOCK_DATA_LENGTH = 64;
    private static final int MAGIC_NUM_LENGTH = 4;
    private static final int QCOM_SN_LENGTH = 8;
    private static final int SERIAL_NO_LENGTH = 16;
    private static final int HMAC_LENGTH = 32;
    private static final int VERIFY_DATA_LENGTH = 32;
    private static final int VERSION_LENGTH = 4;
    private static final int UNLOCK_COUNT_LENGTH = 4;
    private static final int UNLOCK_STATE_LENGTH = 4;

    // magic(138,151,156,147)/HMAC(32 BYTES)/VERSION(4)/
    // DEVICE ID(16)/UnLockCount(4)/UnLockState(4)
    private static final int HMAC_END_INDEX = MAGIC_NUM_LENGTH + HMAC_LENGTH;
    private static final int VERSION_END_INDEX = HMAC_END_INDEX + VERSION_LENGTH;
    private static final int SERIAL_NO_END_INDEX = VERSION_END_INDEX + SERIAL_NO_LENGTH;
    private static final int UNLOCK_COUNT_END_INDEX = SERIAL_NO_END_INDEX + UNLOCK_COUNT_LENGTH;
    private static final int UNLOCK_STATE_END_INDEX = UNLOCK_COUNT_END_INDEX + UNLOCK_STATE_LENGTH;

    private static final int[] DEFAULT_MAGIC = new int[]{138, 151, 156, 147};
    private static final byte[] SALT_DATA = new byte[]{0x00, 0x00, 0x00, 0x00};
    private final int[] mMagic = new int[MAGIC_NUM_LENGTH];
    private final byte[] mSerialNo = new byte[SERIAL_NO_LENGTH];
    private final byte[] mHmac = new byte[HMAC_LENGTH];
    /**
     * Holds bytes 36 to 63 of the record followed by the four salt bytes; its SHA-256 must equal
     * the stored hash.
     */
    private final byte[] mVerifyData = new byte[VERIFY_DATA_LENGTH];
    private final DiagnosisData mDiagnosisData = new DiagnosisData();
    private List<DiagnosisData> mDiagnosisResults;
    private int mUnlockCount = 0;
    private int mUnlockState = 0;
    /**
     * Counts zero bytes over the whole record, including any bytes past offset 63.
     */
    private int mDefaultValueCount = 0;

    /**
     * check the unlock record and add the result
     *
     * @param diagnosisResults diagnosisDatas
     */
    public void startCheck(List<DiagnosisData> diagnosisResults) {
        mDiagnosisResults = diagnosisResults;
        mDiagnosisData.setItemNo("000301");
        ArrayList<Byte> unlockRecord = SecurityHidlHelper.getUnlockRecord();
        // A null record, or one shorter than 64 bytes, ends as UNSUPPORTED without parsing.
        if (unlockRecord == null || unlockRecord.isEmpty()
                || unlockRecord.size() < NORMAL_UNLOCK_DATA_LENGTH) {
            Log.w(TAG, "invalid record: " + diagnosisResults);
            setResult(DiagnosisResult.UNSUPPORTED);
            return;
        }
        parseUnlockRecord(unlockRecord);
        checkUnlockRecord();
    }

    private void parseUnlockRecord(ArrayList<Byte> unlockRecord) {
        byte[] unlockCountByte = new byte[UNLOCK_COUNT_LENGTH];
        byte[] unlockStateByte = new byte[UNLOCK_STATE_LENGTH];
        int count = 0;
        // Bytes past offset 63 fall through every branch and count only toward the zero count.
        for (byte ret : unlockRecord) {
            if (ret == 0) {
                mDefaultValueCount++;
            }
            if (count < MAGIC_NUM_LENGTH) {
                mMagic[count] = Byte.toUnsignedInt(ret);
            } else if (count < HMAC_END_INDEX) {
                mHmac[count - MAGIC_NUM_LENGTH] = ret;
            } else if (count < VERSION_END_INDEX) {
                // Version bytes go only into the verify data; the later fields go both there and
                // into their own arrays.
                mVerifyData[count - HMAC_END_INDEX] = ret;
            } else if (count < SERIAL_NO_END_INDEX) {
                mVerifyData[count - HMAC_END_INDEX] = ret;
                mSerialNo[count - VERSION_END_INDEX] = ret;
            } else if (count < UNLOCK_COUNT_END_INDEX) {
                mVerifyData[count - HMAC_END_INDEX] = ret;
                unlockCountByte[count - SERIAL_NO_END_INDEX] = ret;
            } else if (count < UNLOCK_STATE_END_INDEX) {
                mVerifyData[count - HMAC_END_INDEX] = ret;
                unlockStateByte[count - UNLOCK_COUNT_END_INDEX] = ret;
            }
            count++;
        }
        // the salt follows the record data in the verify data
        int saltIndex = UNLOCK_STATE_END_INDEX - HMAC_END_INDEX;
        // saltIndex starts at 64 - 36 = 28, so the salt fills positions 28 to 31 of the 32-byte
        // verify data.
        for (byte saltData : SALT_DATA) {
            mVerifyData[saltIndex] = saltData;
            saltIndex++;
        }
        // Count and state are read little-endian by byteArrayToInt.
        mUnlockCount = byteArrayToInt(unlockCountByte);
        mUnlockState = byteArrayToInt(unlockStateByte);
    }

    private void checkUnlockRecord() {
        // An all-zero record is checked first, so it reports UNSUPPORTED rather than a changed
        // magic.
        if (mDefaultValueCount >= NORMAL_UNLOCK_DATA_LENGTH) {
            Log.w(TAG, "all default value, not supported yet");
            setResult(DiagnosisResult.UNSUPPORTED);
            return;
        }
        // Magic bytes were stored as unsigned ints, so they compare directly with the 0 to 255
        // values in DEFAULT_MAGIC.
        if (!Arrays.equals(mMagic, DEFAULT_MAGIC)) {
            Log.w(TAG, "magic changed");
            setResult(DiagnosisResult.ABNORMAL);
            return;
        }
        if (!isSerialNoConsistent()) {
            Log.w(TAG, "serialNo changed");
            setResult(DiagnosisResult.ABNORMAL);
            return;
        }
        if (!isHashConsistent()) {
            Log.w(TAG, "hash not equal");
            setResult(DiagnosisResult.ABNORMAL);
            return;
        }
        setResult(DiagnosisResult.NORMAL);
    }

    private boolean isSerialNoConsistent() {
        String serialNo = DeviceInfoUtils.getSerialNoSimple();
        // Short serial numbers are padded with '0' to 8 characters before hashing, and longer ones
        // are hashed as they are. Example: "AB12" becomes "AB120000".
        while (serialNo.length() < QCOM_SN_LENGTH) {
            serialNo += "0";
        }
        byte[] calculateDigest = computeSha256(serialNo.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 bytes of the 32-byte digest are compared with the stored serial field.
        byte[] currentSerialNo = Arrays.copyOf(calculateDigest, SERIAL_NO_LENGTH);
        String newSerial = byteArrayToHex(currentSerialNo);
        String oldSerial = byteArrayToHex(mSerialNo);
        return TextUtils.equals(newSerial, oldSerial);
    }

    private boolean isHashConsistent() {
        String defaultHash = byteArrayToHex(mHmac);
        // If SHA-256 is unavailable, computeSha256 returns an empty array whose hex is empty, so
        // the comparison fails and the record is reported ABNORMAL.
        byte[] signData = computeSha256(mVerifyData);
        String currentHash = byteArrayToHex(signData);
        Log.d(TAG, "default: " + defaultHash);
        Log.d(TAG, "current: " + currentHash);
        return Objects.equals(defaultHash, currentHash);
    }

    /**
     * Little-endian: byte i is shifted left by 8*i. Example: {0x05, 0x01, 0x00, 0x00} gives 5 +
     * 256 = 261. A set top bit in the last byte makes the result negative.
     */
    private int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int shift = i * 8;
            value += (bytes[i] & 0x000000FF) << shift;
        }
        return value;
    }

    private String byteArrayToHex(byte[] digestData) {
        if (digestData == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte digestDatum : digestData) {
            // Writes two uppercase hex digits per byte, and both sides of each comparison go
            // through this method.
            builder.append(String.format("%02X", digestDatum));
        }
        return builder.toString();
    }

    private byte[] computeSha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }

    /**
     * ABNORMAL uses t00030100. NORMAL uses t00030102 when the state is positive and t00030103
     * otherwise, with the unlock count as the only parameter. Other codes, such as UNSUPPORTED,
     * add an error entry with no number.
     */
    private void setResult(DiagnosisResult code) {
        ErrorData errorData = new ErrorData();
        switch (code) {
            case ABNORMAL:
                errorData.setErrorNo("t00030100");
                break;
            case NORMAL:
                if (mUnlockState > 0) {
                    errorData.setErrorNo("t00030102");
                } else {
                    errorData.setErrorNo("t00030103");
                }
                errorData.setParams(new String[]{mUnlockCount + ""});
                break;
            default:
                Log.w(TAG, "result " + code);
                break;
        }
        mDiagnosisData.setDiagnosisResult(code.getCode());
        mDiagnosisData.addErrorData(errorData);
        mDiagnosisResults.add(mDiagnosisData);
    }
}
