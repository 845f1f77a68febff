/*
 * Wraps AES-GCM with a 128-bit authentication tag: it encrypts bytes and decrypts them to UTF-8
 * text. encrypt and encryptWithPrefixIV take the key and IV as arguments and return null when a
 * checked exception occurs. decryptWithPrefixIV reads the IV from the first 12 bytes of its input,
 * matching what encryptWithPrefixIV produces when given a 12-byte IV. The public one-argument
 * decrypt takes the key and IV from AesKeyUtils, so setAESKey and setIv must be called before it.
 * Decryption throws its exceptions instead of returning null.
 */
package com.oplus.postmanservice.protocol.security;

import com.oplus.postmanservice.common.utils.Log;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AesEncryptor {
    private static final String TAG = "AesEncryptor";
    private static final int AES_KEY_BIT = 256;
    private static final int IV_LENGTH_BYTE = 12;
    private static final int TAG_LENGTH_BIT = 128;
    private static final String ENCRYPT_ALGO = "AES/GCM/NoPadding";
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    //AES加密
    public static byte[] encrypt(byte[] pText, SecretKey secretKey, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);
            // GCM appends the 16-byte tag, so the result is the plaintext length plus 16 bytes.
            GCMParameterSpec gcmParamSpec = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParamSpec);
            return cipher.doFinal(pText);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        } catch (BadPaddingException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "AesEncryptor.encrypt Exception" + e.toString());
        }

        // Reached only after a caught checked exception. Unchecked ones, such as the
        // IllegalArgumentException that GCMParameterSpec throws for a null IV, propagate to the
        // caller.
        return null;
    }

    public static byte[] encryptWithPrefixIV(byte[] plaintext, SecretKey key, byte[] iv) {
        byte[] cipherText = encrypt(plaintext, key, iv);
        if (cipherText == null) {
            return null;
        }
        // 将IV添加到加密数据前面
        return ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
    }

    //AES解密
    public static String decrypt(byte[] cText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey secretKey = AesKeyUtils.getAESKey();
        byte[] iv = AesKeyUtils.getIv();
        return decrypt(cText, secretKey, iv);
    }

    private static String decrypt(byte[] cText, SecretKey secretKey, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);
            GCMParameterSpec gcmParamSpec = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParamSpec);
            // A wrong key or IV, or changed ciphertext, fails tag verification and throws
            // AEADBadTagException, a subclass of BadPaddingException.
            byte[] plaintext = cipher.doFinal(cText);
            return new String(plaintext, UTF_8);
        }
    }

    public static String decryptWithPrefixIV(byte[] input, SecretKey key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteBuffer byteBuffer = ByteBuffer.wrap(input);
        // Takes a fixed 12-byte prefix as the IV, so it pairs with encryptWithPrefixIV only when
        // that method was given a 12-byte IV. Input shorter than 12 bytes throws
        // BufferUnderflowException.
        byte[] iv = new byte[IV_LENGTH_BYTE];
        byteBuffer.get(iv);

        byte[] cipherText = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherText);
        return decrypt(cipherText, key, iv);
    }
}
