/*
 * Encrypts a string with a fixed RSA public key and returns Base64 text. The UTF-8 bytes are cut
 * into blocks of up to 53 bytes, each block is encrypted on its own with PKCS#1 padding, and the
 * encrypted blocks are joined in order before encoding.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.util.Base64;

import com.oplus.postmanservice.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptHelper {
    private static final String ALGORITHM = "RSA";
    /**
     * Base64 of an X.509 encoded public key, decoded and turned into an RSAPublicKey on each call.
     */
    private static final String AUTO_PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAO3GYbYav01Y29qH4HAWIt3/beVpDFHs\nQfXuDl2V1MW95z2UWNwVrvTdId3pMVyN5RPlv1JSa13t259VxYuGJo0CAwEAAQ==\n";
    private static final String TAG = "RsaEncryptHelper";
    private static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    /**
     * Key setup and IO errors are thrown to the caller, while errors from encrypting a block are
     * only logged.
     */
    public static String encryptByRsa(String content) throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] autoKeyByte = Base64.decode(AUTO_PUBLIC_KEY, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(autoKeyByte));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        byte[] dataBytes = content.getBytes(StandardCharsets.UTF_8);
        int inputLen = dataBytes.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        // Encrypt in blocks of at most 53 bytes
        while (true) {
            // Ends once all bytes are consumed; empty content leaves at once and returns the
            // Base64 of zero bytes.
            int remaining = inputLen - offSet;
            if (remaining <= 0) {
                byte[] encryptedData = out.toByteArray();
                // The DEFAULT flag wraps long output with line breaks.
                return Base64.encodeToString(encryptedData, Base64.DEFAULT);
            }
            try {
                // For 120 input bytes this encrypts from offsets 0, 53 and 106 with lengths 53, 53
                // and 14, giving three cipher blocks.
                byte[] cache = remaining > 53 ? cipher.doFinal(dataBytes, offSet, 53) : cipher.doFinal(dataBytes, offSet, remaining);
                out.write(cache);
                i++;
                // The next offset comes from the count of finished blocks rather than by adding
                // the block length.
                offSet = i * 53;
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.e(TAG, "rsa encrypt error");
            }
        }
    }
}
