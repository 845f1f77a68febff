/*
 * RSA with OAEP padding, applied in fixed-size chunks so that inputs longer than one RSA block can
 * be handled. privateRSADecrypt expects both the PKCS#8 private key and the ciphertext as Base64
 * text. publicRSAEncrypt takes a raw X.509 key and raw plaintext. Both methods return null rather
 * than throwing on empty arguments or on any failure, and log the cause. A public key can also be
 * stored and read under the class lock for other callers.
 */
package com.oplus.postmanservice.protocol.encrypt;

import android.util.Base64;

import com.oplus.postmanservice.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSAEncryptor
 */
public class RsaEncryptor {
    private static final String TAG = "RsaEncryptor";
    private static final String RSA_ALGO = "RSA/None/OAEPPadding";
    /**
     * Chunk sizes passed to processInBlocks. For a 2048-bit key, 256 bytes is exactly one
     * ciphertext block; OAEP with its default SHA-1 digest fits at most 256 - 2 * 20 - 2 plaintext
     * bytes per block.
     */
    private static final int RSA_PRIVATE_ENCRYPT_MAX_SIZE = 256 - 2 * 20 - 2;
    private static final int RSA_PRIVATE_DECRYPT_MAX_SIZE = 256;
    /**
     * Holds the public key bytes set by setRsaPubKey; it is read and written under the class lock.
     */
    private static volatile byte[] sRsaPubKey;

    /**
     * get RsaPubKey
     *
     * @return RSA PubKey
     */
    public static byte[] getRsaPubKey() {
        synchronized (RsaEncryptor.class) {
            return sRsaPubKey;
        }
    }

    /**
     * RSA decrypt
     *
     * @param priKey base64 encoded private key
     * @param data base64 encoded data
     * @return byte[]
     */
    public static byte[] privateRSADecrypt(byte[] priKey, byte[] data) {
        // A null or zero-length key or payload returns null without touching the cipher.
        if (priKey == null || priKey.length == 0
                || data == null || data.length == 0) {
            Log.d(TAG, "args are invalid.");
            return null;
        }
        try {
            Cipher privateCipher = Cipher.getInstance(RSA_ALGO);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(priKey, Base64.DEFAULT)));
            privateCipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Decoding happens before chunking, so the 256-byte slices apply to raw ciphertext,
            // one RSA block each.
            data = Base64.decode(data, Base64.DEFAULT);
            return processInBlocks(privateCipher, data, RSA_PRIVATE_DECRYPT_MAX_SIZE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e(TAG, "rsa cipher instance error, " + e.getMessage());
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e(TAG, "rsa key error, " + e.getMessage());
        } catch (Exception e) {
            // Any other failure, such as malformed Base64 or a slice that does not decrypt, ends
            // here and the method returns null.
            Log.e(TAG, "rsa decrypt error, " + e.getMessage());
        }
        return null;
    }

    /**
     * Cuts data into maxSize slices, runs doFinal on each one separately, and concatenates the
     * outputs. Encrypting 500 bytes with a 214-byte limit gives slices of 214, 214 and 72, which
     * become three 256-byte blocks (768 bytes) under a 2048-bit key.
     */
    private static byte[] processInBlocks(final Cipher cipher, final byte[] data, int maxSize)
            throws Exception {
        final int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        byte[] cache;
        // Empty data never reaches here, because both callers reject zero length.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxSize) {
                cache = cipher.doFinal(data, offSet, maxSize);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the chunk count; this equals adding maxSize, because
            // every slice except the last is exactly maxSize.
            offSet = i * maxSize;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * RSA encrypt
     *
     * @param publicKey byte[]
     * @param data data will be encrypted
     * @return encryptedData
     */
    public static byte[] publicRSAEncrypt(byte[] publicKey, byte[] data) {
        if (publicKey == null || data == null || publicKey.length == 0 || data.length == 0) {
            Log.d(TAG, "args are invalid.");
            return null;
        }
        try {
            Cipher publicCipher = Cipher.getInstance(RSA_ALGO);
            RSAPublicKey publicKeys
                    = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(publicKey));
            publicCipher.init(Cipher.ENCRYPT_MODE, publicKeys);
            // Plaintext is sliced at 214 bytes so that each slice fits in one OAEP block.
            return processInBlocks(publicCipher, data, RSA_PRIVATE_ENCRYPT_MAX_SIZE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e(TAG, "rsa instance error, " + e.getMessage());
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e(TAG, "rsa key error, " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "rsa encrypt error, " + e.getMessage());
        }
        return null;
    }

    /**
     * setRsaPubKey
     *
     * @param key key to set
     */
    public static void setRsaPubKey(byte[] key) {
        synchronized (RsaEncryptor.class) {
            sRsaPubKey = key;
        }
    }
}
