package com.oplus.postmanservice.protocol.encrypt;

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

/**
 * aesEncryptor
 */
public class AesEncryptor {
    private static final String ENCRYPT_ALGO = "AES/GCM/NoPadding";
    /**
     * 128-bit GCM tag, so the ciphertext is the input length plus 16 bytes. Encrypt and decrypt
     * must use the same tag length.
     */
    private static final int TAG_LENGTH_BIT = 128;
    /**
     * Length of the IV prefix read by decryptWithPrefixIV. It matches the 12-byte nonce from
     * AesKeyUtils.generateRandomNonce.
     */
    private static final int IV_LENGTH_BYTE = 12;
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * encrypt bytes use AES key
     *
     * @param input byte[] bytes
     * @param key secret key
     * @param iv  initial vector
     * @return byte[] encrypted bytes
     * @throws EncryptException EncryptException
     */
    public static byte[] encrypt(byte[] input, SecretKey key,
                                 byte[] iv) throws EncryptException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(ENCRYPT_ALGO);
            // The IV comes from the caller and is not part of the output, so the receiver must get
            // it some other way. GCM needs a different IV for each message under the same key.
            GCMParameterSpec params = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, params);
            return cipher.doFinal(input);
        } catch (BadPaddingException
                | IllegalBlockSizeException
                | InvalidAlgorithmParameterException
                | NoSuchPaddingException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            // Only the message text is kept; the original exception type and cause are dropped.
            throw new EncryptException(e.getMessage());
        }
    }

    /**
     * decrypt bytes use AES key
     *
     * @param bytes byte[] bytes
     * @return String decrypted text
     * @throws DecryptException DecryptException
     */
    public static String decrypt(byte[] bytes) throws DecryptException {
        // Uses the shared key and IV held in AesKeyUtils, so both must be set before this call.
        byte[] iv = AesKeyUtils.getIv();
        return decrypt(bytes, AesKeyUtils.getAESKey(), iv);
    }

    private static String decrypt(byte[] cipherText, SecretKey key,
                                  byte[] IV) throws DecryptException {
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, IV);
            cipher.init(Cipher.DECRYPT_MODE, key, gcmParameterSpec);
            // doFinal also checks the GCM tag. A changed ciphertext, wrong key or wrong IV fails
            // here with a BadPaddingException subtype, reported as DecryptException.
            byte[] decryptedText = cipher.doFinal(cipherText);
            return new String(decryptedText, UTF_8);
        } catch (InvalidAlgorithmParameterException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | NoSuchAlgorithmException
                | BadPaddingException
                | InvalidKeyException e) {
            throw new DecryptException(e.getMessage());
        }
    }

    /**
     * decrypt bytes use AES key
     *
     * @param cipherTextWithIV bytes
     * @param key secret key
     * @return String String
     * @throws Exception e
     */
    public static String decryptWithPrefixIV(byte[] cipherTextWithIV, SecretKey key)
            throws Exception {
        // wrap input in ByteBuffer
        ByteBuffer bb = ByteBuffer.wrap(cipherTextWithIV);
        // Layout is a 12-byte IV, then ciphertext with tag. A 40-byte input gives 12 IV bytes and
        // 28 ciphertext bytes, 16 of them the tag. Inputs under 12 bytes make bb.get throw
        // BufferUnderflowException.
        byte[] iv = new byte[IV_LENGTH_BYTE];
        // retrieve 12 byte iv
        bb.get(iv);
        byte[] cipherText = new byte[bb.remaining()];
        // the rest is the cipher text
        bb.get(cipherText);
        return decrypt(cipherText, key, iv);
    }

    /**
     * EncryptException
     */
    public static class EncryptException extends Exception {
        /**
         * EncryptException
         *
         * @param msg exception msg
         */
        public EncryptException(String msg) {
            super(msg);
        }
    }

    /**
     * DecryptException
     */
    public static class DecryptException extends Exception {
        /**
         * DecryptException
         *
         * @param msg exception msg
         */
        public DecryptException(String msg) {
            super(msg);
        }
    }
}
