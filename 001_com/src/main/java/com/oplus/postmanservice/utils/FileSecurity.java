/*
 * Encrypts one file into another using the cipher transformation, key and IV the caller supplies.
 * The plaintext is read through a CipherInputStream, so bytes are encrypted as they are pulled and
 * then buffered out to the output path. The final padded block is produced when the input ends.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileSecurity {
    private static final String TAG = "FileSecurity";
    private static final int BUFFER_SIZE = 1024;

    public static void encodeByAes(String inputPath, String outputPath, SecretKeySpec sskf,
                                   String sAesTransformation, IvParameterSpec iv) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            Cipher cipher = Cipher.getInstance(sAesTransformation);
            // Any error from getInstance or init is caught below, so an unknown transformation or
            // a wrong key size only logs and returns.
            cipher.init(Cipher.ENCRYPT_MODE, sskf, iv);
            byte[] in_b = new byte[BUFFER_SIZE];
            FileOutputStream fos = new FileOutputStream(outputPath);
            in = new BufferedInputStream(new CipherInputStream(new FileInputStream(inputPath),
                    cipher), BUFFER_SIZE);
            out = new BufferedOutputStream(fos, BUFFER_SIZE);
            int readByte;
            // Copies in buffer-sized chunks. Any listed exception is logged and swallowed, so the
            // caller gets no signal, and the output file may be left partly written.
            while ((readByte = in.read(in_b)) != -1) {
                out.write(in_b, 0, readByte);
            }
            out.flush();
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "encodeByAes() ", e);
        } finally {
            FileUtils.closeStream(out);
            FileUtils.closeStream(in);
        }
    }
}
