/*
 * Parses JSON with a shared Gson instance and pretty-prints JSON strings for EarphoneManager's
 * logs. formatJson works character by character and does not track quotes, so braces, brackets and
 * commas inside string values also start new lines.
 */
package com.oplus.postmanservice.earphone;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public final class GsonUtils {

    private static class Holder {
        /**
         * Created on first access to Holder, when fromJson is first called. Static and transient
         * fields are skipped, and HTML characters are not escaped.
         */
        private static final Gson GSON = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
                .disableHtmlEscaping().create();
    }

    public static String formatJson(String json) {
        StringBuilder jsonFormatter = new StringBuilder();
        int indentation = 0;
        for (int i = 0; i < json.length(); ++i) {
            char character = json.charAt(i);
            // Tabs are added at the start of each new line while depth is positive. For example,
            // {"a":1} becomes {, a newline, a tab, "a":1, a newline and }.
            if (indentation > 0 && '\n' == jsonFormatter.charAt(jsonFormatter.length() - 1)) {
                jsonFormatter.append(indent(indentation));
            }
            switch (character) {
                case '{':
                case '[':
                    jsonFormatter.append(character).append("\n");
                    ++indentation;
                    break;
                case ',':
                    jsonFormatter.append(character).append("\n");
                    break;
                case '}':
                case ']':
                    // Unbalanced closers can drive depth below zero; indent then returns an empty
                    // string because its loop never runs.
                    indentation--;
                    jsonFormatter.append("\n");
                    jsonFormatter.append(indent(indentation));
                    jsonFormatter.append(character);
                    break;
                default:
                    jsonFormatter.append(character);
                    break;
            }
        }
        return jsonFormatter.toString();
    }

    private static String indent(int indentation) {
        StringBuilder indentBuilder = new StringBuilder();
        for (int i = 0; i < indentation; i++) {
            indentBuilder.append("\t");
        }
        return indentBuilder.toString();
    }

    public static Object fromJson(String json, Type typeOfT) {
        // Null or empty input returns null without calling Gson; malformed JSON still throws from
        // Gson.
        return TextUtils.isEmpty(json) ? null : Holder.GSON.fromJson(json, typeOfT);
    }
}
