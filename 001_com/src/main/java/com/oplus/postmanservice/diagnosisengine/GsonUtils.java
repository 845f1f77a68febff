/*
 * Wraps one shared Gson, created lazily by the Holder class, for serialization, parsing,
 * structural comparison and a tab-indented pretty-printer used in log output. Null or empty input
 * short-circuits to "", null or 0 instead of reaching Gson.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class GsonUtils {
    private static final String TAG = "GsonUtils";

    private GsonUtils() {
    }

    public static String toJsonString(Object data) {
        if (data == null) {
            return "";
        }
        return Holder.INSTANCE.toJson(data);
    }

    public static <T> T parseObject(byte[] data, Class<T> type) {
        if (data == null || data.length <= 0) {
            return null;
        }
        return parseObject(new String(data, StandardCharsets.UTF_8), type);
    }

    public static <T> T parseObject(String data, Class<T> type) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return Holder.INSTANCE.fromJson(data, type);
    }

    public static <T> T parseObject(String data, Type type) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return Holder.INSTANCE.fromJson(data, type);
    }

    /**
     * Two objects are equal when their JSON trees match, so instances of different classes with
     * the same serialized fields compare equal. hashCode uses the same tree, which keeps the two
     * consistent.
     */
    public static boolean equals(Object aObject, Object aAnotherObject) {
        if (aObject == aAnotherObject) {
            return true;
        }
        if (aObject == null || aAnotherObject == null) {
            return false;
        }
        return Objects.equals(Holder.INSTANCE.toJsonTree(aObject), Holder.INSTANCE.toJsonTree(aAnotherObject));
    }

    public static int hashCode(Object aObject) {
        if (aObject == null) {
            return 0;
        }
        return Holder.INSTANCE.toJsonTree(aObject).hashCode();
    }

    /**
     * Indents by bracket depth without tracking quotes, so a comma or bracket inside a string
     * value also breaks the line. Example: {"a":1,"b":[2]} becomes six lines: {, then a tab and
     * "a":1, then a tab and "b":[, then two tabs and 2, then a tab and ], then }.
     */
    public static String formatJson(String jsonStr) {
        int level = 0;
        StringBuilder jsonForMatStr = new StringBuilder();
        for (int index = 0; index < jsonStr.length(); index++)//将字符串中的字符逐个按行输出
        {
            char c = jsonStr.charAt(index);
            //level大于0并且jsonForMatStr中的最后一个字符为\n,jsonForMatStr加入\t
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            //遇到"{"和"["要增加空格和换行，遇到"}"和"]"要减少空格，以对应，遇到","要换行
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c).append("\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c).append("\n");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("\n");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    private static String getLevelStr(int level) {
        StringBuilder levelStr = new StringBuilder();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    public static Gson getGson() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        /**
         * Static and transient fields are skipped, and HTML escaping is off so characters such as
         * < and = appear literally. The Gson is built only when Holder is first touched.
         */
        static final Gson INSTANCE = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
                .disableHtmlEscaping()
                .create();
    }
}
