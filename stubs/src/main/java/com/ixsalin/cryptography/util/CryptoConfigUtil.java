package com.ixsalin.cryptography.util;

import com.ixsalin.cryptography.entity.CryptoConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (vendor crypto SDK): writes the scenes' configs as one JSON object,
 * {"scene": {"secretKey": ..., "iv": ..., "encryptType": ...}}.
 */
public final class CryptoConfigUtil {
    private CryptoConfigUtil() {
    }

    public static String toJson(Map<String, CryptoConfig> configs) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CryptoConfig> entry : configs.entrySet()) {
            CryptoConfig config = entry.getValue();
            json.put(entry.getKey(), new JSONObject()
                    .put("secretKey", config.getSecretKey())
                    .put("iv", config.getIv())
                    .put("encryptType", config.getEncryptType()));
        }
        return json.toString();
    }
}
