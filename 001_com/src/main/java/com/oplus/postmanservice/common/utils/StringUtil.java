/*
 * Turns resource references into strings: a StringBean carries a resource id, optional format
 * arguments and an array flag for getStringFromResId, while the parse methods resolve text such as
 * "@string/name" through getIdentifier in this app's package. Every method catches lookup
 * exceptions and falls back to null, the input text, 0 or an empty array instead of throwing.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtil {
    private static final String TAG = "StringUtil";

    /**
     * For an array bean the first param is taken as an Integer index: setArray(true).setParams(2)
     * returns element 2, and no params returns element 0. Otherwise the params are passed as
     * format arguments to getString. A bad index, a non-Integer first param or an unknown id ends
     * in the catch and yields null.
     */
    public static String getStringFromResId(Context context, StringBean bean) {
        if (bean == null) {
            return null;
        }
        try {
            if (bean.mIsArray) {
                if (bean.mParams == null || bean.mParams.length == 0) {
                    return context.getResources().getStringArray(bean.mResId)[0];
                } else {
                    return context.getResources().getStringArray(bean.mResId)[(Integer) bean.mParams[0]];
                }
            }
            if (bean.mParams == null || bean.mParams.length == 0) {
                return context.getString(bean.mResId);
            } else {
                return context.getString(bean.mResId, bean.mParams);
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringFromResId error: stringBean. mResultLabelResId = " + bean.mResId, e);
            return null;
        }
    }

    /**
     * Returns the resolved resource text, or the input itself when it is not a resolvable
     * reference, so plain text passes through unchanged.
     */
    public static String parseStringName(Context context, String stringName) {
        int resId = parseResNameToId(context, stringName);

        if (resId != 0) {
            try {
                return context.getResources().getText(resId).toString();
            } catch (Exception e) {
                Log.e(TAG, "parse StringName err Exception", e);
            }
        }
        return stringName;
    }

    public static int parseResNameToId(Context context, String resName) {
        int resId = 0;

        if (!TextUtils.isEmpty(resName)) {
            if (resName.startsWith("@")) {
                int typeIndex = resName.indexOf("/");
                String[] tempStr = resName.split("/");

                if (tempStr.length >= 2) {
                    try {
                        String type = resName.substring(1, typeIndex);
                        String name = resName.substring(typeIndex + 1);

                        resId = context.getResources()
                                .getIdentifier(name, type, "com.oplus.postmanservice");
                    } catch (Exception e) {
                        Log.e(TAG, "parse resName err Exception", e);
                    }
                }
            }
        }
        return resId;
    }

    /**
     * An unknown name and a failed lookup both give an empty array, never null.
     */
    public static String[] parseStringArray(Context context, String resName) {
        String[] stringTemp;
        int resId = parseResNameToId(context, resName);

        if (resId != 0) {
            try {
                stringTemp = context.getResources().getStringArray(resId);
            } catch (Exception e) {
                Log.e(TAG, "parse StringName err Exception ", e);
                stringTemp = new String[0];
            }
        } else {
            stringTemp = new String[0];
        }
        return stringTemp;
    }

    /**
     * Each setter returns this, so a bean can be built in one chained expression.
     */
    public static class StringBean {
        public int mResId;
        public Object[] mParams;
        public boolean mIsArray = false;

        public StringBean setArray(boolean isArray) {
            mIsArray = isArray;
            return this;
        }

        public StringBean setParams(Object... params) {
            mParams = params;
            return this;
        }

        public StringBean setResId(int resId) {
            mResId = resId;
            return this;
        }
    }
}
