/*
 * Holds one process-wide AES key and IV in volatile static fields, read and written under the
 * class lock. AesEncryptor.decrypt(byte[]) reads both, so they must be set before it is called.
 * generateAESKey makes a 256-bit key from a strong SecureRandom, and generateRandomNonce makes
 * 12-byte values that fit the GCM IV length. clearKey replaces the stored key with a fresh random
 * one instead of nulling it.
 */
package com.oplus.postmanservice.protocol.encrypt;

import com.oplus.postmanservice.common.utils.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * the util for compute key
 */
public class AesKeyUtils {
    private static final int AES_KEY_SIZE = 256;
    private static final String TAG = "AesKeyUtils";
    private static volatile SecretKey sAesKey;
    private static volatile byte[] sIv;

    /**
     * generate a random AES key
     *
     * @return SecretKey AES key
     */
    public static SecretKey generateAESKey() {
        SecretKey key = null;
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom;
            secureRandom = SecureRandom.getInstanceStrong();
            // If only getInstanceStrong throws, keyGen is already set, so generateKey still runs
            // without this 256-bit init; null is returned only when KeyGenerator.getInstance
            // fails.
            keyGen.init(AES_KEY_SIZE, secureRandom);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "generateAESKey e:" + e);
        }

        if (keyGen != null) {
            key = keyGen.generateKey();
        }
        return key;
    }

    /**
     * generate a nonce
     *
     * @return byte[12] nonce
     */
    public static byte[] generateRandomNonce() {
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    public static SecretKey getAESKey() {
        synchronized (AesKeyUtils.class) {
            return sAesKey;
        }
    }

    public static byte[] getAESKeyByte() {
        synchronized (AesKeyUtils.class) {
            // Throws NullPointerException if no key was ever set or generation returned null.
            return sAesKey.getEncoded();
        }
    }

    public static byte[] getIv() {
        synchronized (AesKeyUtils.class) {
            return sIv;
        }
    }

    public static void setAESKey(SecretKey key) {
        synchronized (AesKeyUtils.class) {
            sAesKey = key;
        }
    }

    public static void setIv(byte[] iv) {
        synchronized (AesKeyUtils.class) {
            sIv = iv;
        }
    }

    public static void clearKey() {
        // If generation fails, this stores null, and later getAESKeyByte calls throw.
        setAESKey(AesKeyUtils.generateAESKey());
    }
}
