/*
 * Gates commands behind a challenge-response check. The device serial and a random number are each
 * fitted to 16 characters; the peer signs their concatenation with SHA256withRSA, and
 * verifySignature checks that signature against an embedded public key. Success sets sIsVerified
 * and records the time, and isVerified then accepts commands for two hours before it resets the
 * state. getRandomNumStr must be sent to the peer before verifySignature runs, because
 * verifySignature makes a new challenge if none is cached. enableVerified(false) makes isVerified
 * return true regardless.
 */
package com.oplus.postmanservice.protocol.utils;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.oplus.postmanservice.common.utils.DeviceInfoUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

/**
 * helper to verify signature
 */
public class SignatureVerifyHelper {
    public static final String SUCCESS = "1";
    public static final String ERROR = "0";
    private static final boolean BOOL_USE_VERIFY = true;
    /**
     * INTRANT_PUBLIC_KEY
     */
    private static final String INTRANT_PUBLIC_KEY
            = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw8nyzqm7wJJQ/8CTTMiycJoCUg8ogYWf4"
            + "45dLBbPdzGG9qLCCABvROhkk34dSbk8dqkzZcyzbfs7dCoB3U2LVkWCGZvsSCvmP21CL8JU2WCupe4YxRTCpbd22YQMvjvBcbNw4v"
            + "187Jy0QqtPQqTiYJKALma+9WzGJnkAqYfu93UK7mgqy07d4qkn8ELVWNSI7+VO83CCE6GtpaZPVWkGmkCwLXtiEEmBQ+SlQPKf/"
            + "xXR4MxVHR1thvpYy+XP9NBcnrzeuF3V6mqvZfXLt4d/sSDz5X/qFnLuI6tVLm4GjMhF32nL/+MSkU4AaXjvUYsgBRPYuh1csuamd0/u"
            + "d5aUbwIDAQAB";
    private static final String EXTRANET_PUBLIC_KEY
            = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw8nyzqm7wJJQ/8CTTMiycJoCUg8ogYWf4"
            + "45dLBbPdzGG9qLCCABvROhkk34dSbk8dqkzZcyzbfs7dCoB3U2LVkWCGZvsSCvmP21CL8JU2WCupe4YxRTCpbd22YQMvjvBcbNw4v"
            + "187Jy0QqtPQqTiYJKALma+9WzGJnkAqYfu93UK7mgqy07d4qkn8ELVWNSI7+VO83CCE6GtpaZPVWkGmkCwLXtiEEmBQ+SlQPKf/"
            + "xXR4MxVHR1thvpYy+XP9NBcnrzeuF3V6mqvZfXLt4d/sSDz5X/qFnLuI6tVLm4GjMhF32nL/+MSkU4AaXjvUYsgBRPYuh1csuamd0/u"
            + "d5aUbwIDAQAB";
    private static final String NET_TYPE_INTRANET = "1";
    private static final String TAG = "SignatureVerifyHelper";
    private static final int FILL_LENGTH = 16;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, that is, two hours.
     */
    private static final long MAX_OVERTIME_TIME = 2 * 60 * 60 * 1000;
    private static String sSerialNo;
    private static boolean sEnableVerified = BOOL_USE_VERIFY;
    private static int sRandomNum = -1;
    private static long sLastVerifyTime = 0;
    private static boolean sIsVerified = false;
    private static String sRandomNumStr;

    /**
     * Truncates or right-pads with '0' to exactly length characters: with length 16, "4821"
     * becomes "4821000000000000", and a 20-character string keeps its first 16. A null s throws.
     */
    private static String autoFitString(String s, int length) {
        int l = 0;
        int sLength = s.length();
        if (sLength == length) {
            return s;
        }
        if (sLength > length) {
            return s.substring(0, length);
        }
        String fillingCharacter = "0";
        l = length - sLength;
        StringBuilder sbResult = new StringBuilder(s);
        for (int i = 0; i < l; i++) {
            sbResult.append(fillingCharacter);
        }
        return sbResult.toString();
    }

    /**
     * enableVerified
     *
     * @param enable enable
     */
    public static void enableVerified(boolean enable) {
        sEnableVerified = enable;
    }

    /**
     * getRandomNumStr
     *
     * @return sRandomNumStr
     */
    public static String getRandomNumStr() {
        // The challenge is cached until resetVerifyState clears it, so repeated calls return the
        // same string.
        if (sRandomNum == -1 || sRandomNumStr == null) {
            Random random = new SecureRandom();
            // nextInt(999999) yields 0 to 999998; for example, 73 becomes "7300000000000000" after
            // padding.
            int r = random.nextInt(999999);
            sRandomNum = r;

            String reqRndStr = String.valueOf(sRandomNum);
            reqRndStr = autoFitString(reqRndStr, FILL_LENGTH);
            sRandomNumStr = reqRndStr;
        }
        return sRandomNumStr;
    }

    /**
     * getSerialno
     *
     * @return sSerialNo
     */
    public static String getSerialno() {
        // The serial is refetched whenever the cached value is null, empty or starts with '0', so
        // a serial that begins with '0' is fetched again on every call.
        if (sSerialNo == null || sSerialNo.equals("") || sSerialNo.startsWith("0")) {
            String serial = DeviceInfoUtils.getSerialNoSimple();
            sSerialNo = autoFitString(serial, FILL_LENGTH);
        }
        return sSerialNo;
    }

    /**
     * isIntraNetType
     *
     * @param netType netType
     * @return isIntraNetType
     */
    public static boolean isIntraNetType(String netType) {
        // A null or any value other than "1" counts as not intranet.
        return NET_TYPE_INTRANET.equals(netType);
    }

    /**
     * isVerified
     *
     * @return whether verified
     */
    public static boolean isVerified() {
        if (!sEnableVerified) {
            return true;
        }

        if (!sIsVerified) {
            return false;
        }

        // elapsedRealtime keeps counting through deep sleep. Verified at 1,000,000 ms, a check at
        // 8,200,001 ms gives 7,200,001, which exceeds the limit and forces a reset.
        if (SystemClock.elapsedRealtime() - sLastVerifyTime > MAX_OVERTIME_TIME) {
            Log.d(TAG, "Connection time is too long, you need to retry verify before other commands");
            resetVerifyState();
            return false;
        }

        return true;
    }

    /**
     * resetLastVerifyTime
     */
    public static void resetLastVerifyTime() {
        // Extends the two-hour window without changing sIsVerified, so it has an effect only after
        // a successful verification.
        sLastVerifyTime = SystemClock.elapsedRealtime();
    }

    /**
     * resetVerifyState
     */
    public static void resetVerifyState() {
        sIsVerified = false;
        sRandomNum = -1;
        // Clearing the challenge makes the next getRandomNumStr generate a new one, which the peer
        // must sign again.
        sRandomNumStr = null;
    }

    /**
     * verifySignature
     *
     * @param signatureData signatureData
     * @param intranetType intranetType
     * @return verifySignature
     */
    public static boolean verifySignature(String signatureData, boolean intranetType) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The key is Base64 X.509 DER and is decoded on every call.
            PublicKey rsaPubKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(EXTRANET_PUBLIC_KEY, Base64.DEFAULT)));
            signature.initVerify(rsaPubKey);
            // The signed message is the 16-character serial followed by the 16-character
            // challenge, 32 characters in UTF-8.
            signature.update((getSerialno()
                    + getRandomNumStr()).getBytes(StandardCharsets.UTF_8));
            boolean verifyResult =signature.verify(Base64.decode(signatureData, Base64.DEFAULT));
            // A failed check leaves the earlier state as it was, so an already verified session
            // stays verified.
            if (verifyResult) {
                sLastVerifyTime = SystemClock.elapsedRealtime();
                sIsVerified = true;
            }

            return verifyResult;
        } catch (Exception exception) {
        }

        // Any exception, including malformed Base64 in signatureData, results in false.
        return false;
    }
}
