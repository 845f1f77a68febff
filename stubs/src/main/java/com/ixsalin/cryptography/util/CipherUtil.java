package com.ixsalin.cryptography.util;

import com.ixsalin.cryptography.entity.CipherContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (vendor crypto SDK): packs a ciphertext and its IV into the text that travels, a JSON
 * object {"cipherText": ..., "iv": ...}, and reads it back.
 */
public final class CipherUtil {
    private static final String KEY_CIPHER_TEXT = "cipherText";
    private static final String KEY_IV = "iv";

    private CipherUtil() {
    }

    public static String buildCipherText(String cipherText, String iv) throws JSONException {
        return new JSONObject().put(KEY_CIPHER_TEXT, cipherText).put(KEY_IV, iv).toString();
    }

    public static CipherContainer parseContainer(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new CipherContainer(json.getString(KEY_CIPHER_TEXT), json.getString(KEY_IV));
    }
}
