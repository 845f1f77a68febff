/*
 * Holds the process-wide AES key and IV in static fields that AesEncryptor's one-argument decrypt
 * reads; the accessors lock on the class. It also generates a 256-bit key and a 12-byte random
 * nonce, and formats bytes as hex. clearKey replaces the stored key with a newly generated one
 * rather than emptying it.
 */
package com.oplus.postmanservice.protocol.security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesKeyUtils {
    public final static int AES_KEY_SIZE = 256;
    public volatile static SecretKey sAesKey;
    public volatile static byte[] sIv;

    public static SecretKey getAESKey() {
        synchronized (AesKeyUtils.class) {
            return sAesKey;
        }
    }

    public static void setAESKey(SecretKey aesKey) {
        synchronized (AesKeyUtils.class) {
            AesKeyUtils.sAesKey = aesKey;
        }
    }

    public static void clearKey() {
        SecretKey clearKey = generateAESKey();
        AesKeyUtils.setAESKey(clearKey);
    }

    public static byte[] getAESKeyByte() {
        synchronized (AesKeyUtils.class) {
            // Requires a key to have been set; with none, sAesKey is null and this throws
            // NullPointerException.
            return sAesKey.getEncoded();
        }
    }

    public static SecretKey generateAESKey() {
        KeyGenerator keyGenerator = null;
        // Returns null if the AES algorithm or a strong SecureRandom is unavailable, because the
        // exception is only printed.
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(AES_KEY_SIZE, SecureRandom.getInstanceStrong());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        //AES key
        return keyGenerator != null ? keyGenerator.generateKey() : null;
    }

    public static byte[] generateRandomNonce() {
        byte[] nonceBytes = new byte[12];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(nonceBytes);
        return nonceBytes;
    }

    public static byte[] getIv() {
        synchronized (AesKeyUtils.class) {
            return sIv;
        }
    }

    public static void setIv(byte[] iv) {
        synchronized (AesKeyUtils.class) {
            AesKeyUtils.sIv = iv;
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes) {
            // Each byte becomes two lowercase hex digits, negative bytes included: {0x0a, (byte)
            // 0xff} gives "0aff".
            result.append(String.format("%02x", aByte));
        }

        return result.toString();
    }

    public static String hexWithBlockSize(byte[] bytes, int blockSize) {
        String hex = hex(bytes);

        List<String> hexList = new ArrayList<>();
        int index = 0;
        // Cuts the hex into pieces of blockSize bytes (two characters each), the last possibly
        // shorter, and prints them in List form. Five bytes 0102030405 with blockSize 2 give
        // "[0102, 0304, 05]". blockSize must be positive for index to advance.
        while (index < hex.length()) {
            hexList.add(hex.substring(index, Math.min(index + blockSize * 2, hex.length())));
            index += (blockSize * 2);
        }
        return hexList.toString();
    }
}
