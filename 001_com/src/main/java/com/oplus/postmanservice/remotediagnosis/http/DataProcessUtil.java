package com.oplus.postmanservice.remotediagnosis.http;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Layer for data processing including serialization, deserialization and byte conversion
 */
public class DataProcessUtil {

    private DataProcessUtil() {
    }

    /**
     * get json string from objects
     * @param o Object to be serialized
     * @return JSONString
     */
    public static String getJsonString(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    /**
     * return empty byte when string is empty
     * @param jsonStr json string set as msg data
     * @return byte[]
     */
    public static byte[] getBodyByte(String jsonStr) {
        byte[] dataByte = new byte[0];
        if (!TextUtils.isEmpty(jsonStr)) {
            dataByte = jsonStr.getBytes(StandardCharsets.UTF_8);
        }
        return dataByte;
    }
}
