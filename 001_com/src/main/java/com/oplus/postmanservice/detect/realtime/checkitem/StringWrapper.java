/*
 * Holds a resource reference as text, such as "@string/name" or "@array/name&PARAM.INT:2", and
 * turns it into display text through the held Context when toString is called. The Builder goes
 * the other way: it turns a resource id and string parameters into that text form. toString
 * chooses string or array resolution from the prefix. Both resolvers split on the "&PARAM."
 * separator and use parseResId to look up the id by name.
 */
package com.oplus.postmanservice.detect.realtime.checkitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 文案解析类
 */
public class StringWrapper {
    public Context context;
    public String text;

    public StringWrapper(Context context, String string) {
        this.context = context;
        this.text = string;
    }

    @Override
    public String toString() {
        // Empty text, or text without a leading @, gives an empty string rather than null.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (!text.startsWith("@")) {
            return "";
        }
        if (text.startsWith("@string")) {
            return resolveString(text);
        } else if (text.startsWith("@array")) {
            return resolveArray(text);
        }
        return "";
    }

    /**
     * 转换成文案
     *
     * @param text 文案格式
     * @return 翻译的文案
     */
    public final String resolveString(String text) {
        // The dot is escaped because split takes a regex; for example, "@string/title" yields one
        // segment and is resolved directly.
        String[] stringArray = text.split("&PARAM\\.");
        if (stringArray.length == 0) {
            return "";
        }
        int resId = parseResId(stringArray[0]);
        if (resId == 0) {
            return "";
        }
        String result = "";
        if (stringArray.length < 2) {
            try {
                result = context.getString(resId);
            } catch (Exception e) {
                Log.e("StringWrapper", "getStringByStrId err1 Exception");
            }
            return result;
        }
        return "";
    }

    public final String resolveArray(String text) {
        String[] stringArray = text.split("&PARAM\\.");
        // Needs exactly one parameter; for example, "@array/levels&PARAM.INT:2" yields the element
        // at index 2 of that array.
        if (stringArray.length != 2) {
            return "";
        }
        int resId = parseResId(stringArray[0]);
        if (resId == 0) {
            return "";
        }
        if (!stringArray[1].startsWith("INT:")) {
            return "";
        }
        try {
            String[] paramArray = context.getResources().getStringArray(resId);
            // substring(4) drops the "INT:" prefix. A non-numeric or negative index throws and is
            // caught below, and an index past the end gives an empty string.
            int index = Integer.parseInt(stringArray[1].substring(4));
            return (paramArray != null && paramArray.length > index) ? paramArray[index] : "";
        } catch (Exception e) {
            Log.e("StringWrapper", "getArrayByStrId err Exception");
        }
        return "";
    }

    /**
     * 根据资源名称获取资源id
     *
     * @param resName 文案名称
     * @return 文案id
     */
    public final int parseResId(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return 0;
        }
        if (!resName.startsWith("@")) {
            return 0;
        }
        // Rejects names with no slash or nothing after it; for example, "@string/" splits into one
        // part.
        if (resName.split("/").length < 2) {
            return 0;
        }
        try {
            int intStartIndex = resName.indexOf("/");
            // For "@string/title", type is "string" and name is "title"; getIdentifier returns 0
            // when no such resource exists in the hard-coded package.
            String type = resName.substring(1, intStartIndex);
            String name = resName.substring(intStartIndex + 1, resName.length());
            return context.getResources().getIdentifier(name, type, "com.oplus.postmanservice");
        } catch (Exception e) {
            Log.e("StringWrapper", "parse resName err Exception");
        }
        return 0;
    }

    /**
     * StringWrapper构造器
     */
    public static class Builder {
        public ArrayList params;
        public Context context;
        public int resId;

        public Builder(Context context, int intId) {
            this.context = context;
            this.resId = intId;
            this.params = new ArrayList();
        }

        /**
         * 构建文案
         *
         * @return 文案
         */
        public StringWrapper build() {
            StringBuilder builder = new StringBuilder();
            // If the id cannot be mapped back to a name, the text stays empty and the parameters
            // are dropped, so the wrapper later resolves to an empty string.
            String item = toResString(resId);
            if (!TextUtils.isEmpty(item)) {
                builder.append(item);
                if (params != null) {
                    Iterator iterator = params.iterator();
                    while (iterator.hasNext()) {
                        // Each parameter is appended after the separator, giving for example
                        // "@string/msg&PARAM.a&PARAM.b"; elements must be Strings or the cast
                        // throws.
                        String param = (String) iterator.next();
                        builder.append("&PARAM.");
                        builder.append(param);
                    }
                }
            }
            return new StringWrapper(context, builder.toString());
        }

        public final String toResString(int resId) {
            String string = "";
            try {
                string = "@" + context.getResources().getResourceTypeName(resId) + "/"
                        + context.getResources().getResourceEntryName(resId);
            } catch (Exception e) {
                Log.e("StringWrapper", "parseIntIdToStrId Exception");
            }
            return string;
        }
    }
}
