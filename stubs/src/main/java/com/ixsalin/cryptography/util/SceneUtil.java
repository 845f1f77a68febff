package com.ixsalin.cryptography.util;

import android.util.Base64;

import com.ixsalin.cryptography.algorithm.AesUtil;
import com.ixsalin.cryptography.entity.EncryptEnum;
import com.ixsalin.cryptography.entity.SceneConfig;
import com.ixsalin.cryptography.entity.SceneData;
import com.ixsalin.cryptography.exception.InvalidAlgorithmException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * Stand-in (vendor crypto SDK): makes a scene's random AES-256 key and IV, and encrypts that key
 * with the server's RSA public key (RSA/ECB/PKCS1Padding, Base64) so that only the server reads it.
 */
public final class SceneUtil {
    private static final int AES_KEY_BITS = 256;

    private SceneUtil() {
    }

    public static SceneData generateSceneData(SceneConfig config)
            throws InvalidAlgorithmException, NoSuchAlgorithmException {
        if (!EncryptEnum.AES.name().equals(config.getEncryptType())) {
            throw new InvalidAlgorithmException(config.getEncryptType());
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(AES_KEY_BITS);
        String key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
        return new SceneData(config.getScene(), config.getEncryptType(), key, AesUtil.generateIv());
    }

    /**
     * @param keyId the version of the public key; the server holds the private key of that version
     */
    public static String encryptSecretKey(String secretKey, String publicKey, String keyId)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(Base64.decode(secretKey, Base64.NO_WRAP)), Base64.NO_WRAP);
    }
}
