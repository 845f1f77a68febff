/*
 * Performs RSA with OAEP padding on data of any length by feeding it to the cipher in fixed-size
 * chunks and joining the results. Encryption takes a raw X.509-encoded public key and returns raw
 * bytes. Decryption takes a Base64-encoded PKCS#8 private key and Base64-encoded ciphertext. Both
 * return null for null or empty arguments and for any exception. A public key byte array is also
 * kept in a static field behind accessors that lock on the class.
 */
package com.oplus.postmanservice.protocol.security;

import android.util.Base64;

import com.oplus.postmanservice.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
    private static final String TAG = "RsaEncryptor";
    private static final String RSA_ALGO = "RSA/None/OAEPPadding";
    /**
     * Plaintext chunk size for each encryption call. It must not exceed the OAEP limit of the key
     * in use, or doFinal throws and publicRSAEncrypt returns null.
     */
    private static final int RSA_PRIVATE_ENCRYPT_MAX_SIZE = 214;
    /**
     * Ciphertext chunk size for each decryption call. The decoded ciphertext must consist of whole
     * blocks of this size, one per RSA output block.
     */
    private static final int RSA_PRIVATE_DECRYPT_MAX_SIZE = 256;
    public volatile static byte[] sRsaPubKey;

    public static byte[] getRsaPubKey() {
        synchronized (RsaEncryptor.class) {
            return sRsaPubKey;
        }
    }

    public static void setRsaPubKey(byte[] Key) {
        synchronized (RsaEncryptor.class) {
            RsaEncryptor.sRsaPubKey = Key;
        }
    }

    public static byte[] publicRSAEncrypt(byte[] pubKey, byte[] rawData) {
        if (pubKey == null || rawData == null || pubKey.length == 0 || rawData.length == 0) {
            Log.d(TAG, "args are invalid.");
            return null;
        }
        byte[] data;
        try {
            //Get public key object
            Cipher cipher = Cipher.getInstance(RSA_ALGO);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            //Encrypt
            data = processInBlocks(cipher, rawData, RSA_PRIVATE_ENCRYPT_MAX_SIZE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e(TAG, "rsa instance error, " + e.getMessage());
            return null;
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e(TAG, "rsa key error, " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "rsa encrypt error, " + e.getMessage());
            return null;
        }
        return data;
    }

    public static byte[] privateRSADecrypt(byte[] priKey, byte[] rawData) {
        if (priKey == null || priKey.length == 0 || rawData == null || rawData.length == 0) {
            Log.d(TAG, "args are invalid.");
            return null;
        }
        byte[] data;
        try {
            //Get private key object
            Cipher cipher = Cipher.getInstance(RSA_ALGO);

            //Base64 decode
            byte[] keyBytes = Base64.decode(priKey, Base64.DEFAULT);

            PKCS8EncodedKeySpec pkcs8ks = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8ks);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            //Decrypt
            keyBytes = Base64.decode(rawData, Base64.DEFAULT);
            data = processInBlocks(cipher, keyBytes, RSA_PRIVATE_DECRYPT_MAX_SIZE);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e(TAG, "rsa cipher instance error, " + e.getMessage());
            return null;
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e(TAG, "rsa key error, " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "rsa decrypt error, " + e.getMessage());
            return null;
        }
        return data;
    }

    private static byte[] processInBlocks(Cipher cipher, byte[] rawData, int blockSize)
            throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] data;
        //Encrypt, depend on max length of data to encrypt in one time.
        int maxLength = rawData.length;
        int offSet = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        //Block operate
        while (maxLength - offSet > 0) {
            if (maxLength - offSet > blockSize) {
                // doFinal resets the cipher after each chunk, so every chunk is padded and
                // processed as a separate RSA operation.
                data = cipher.doFinal(rawData, offSet, blockSize);
            } else {
                data = cipher.doFinal(rawData, offSet, maxLength - offSet);
            }
            bout.write(data, 0, data.length);
            // offSet is always a multiple of blockSize here, so this advances it by exactly one
            // block. For 500 bytes and blockSize 214, the chunks are 214, 214 and 72 bytes at
            // offsets 0, 214 and 428, then offSet 642 ends the loop.
            int i = offSet / blockSize;
            offSet = (i + 1) * blockSize;
        }
        byte[] result = bout.toByteArray();
        bout.close();
        return result;
    }
}
