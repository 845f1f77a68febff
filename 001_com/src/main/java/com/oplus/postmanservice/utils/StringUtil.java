/*
 * Turns resource references written as "@type/name" into text from this app's package, and reads
 * strings or string-array entries by resource id. parseStringName resolves the id with
 * parseResNameToId and returns its input unchanged when no id is found or the lookup throws.
 * getStringFromResId reads a StringBean built with chained setters, and on any failure it logs and
 * returns null.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Context;
import android.text.TextUtils;

public class StringUtil {

    private static final String TAG = "StringUtil";

    public static String parseStringName(Context context, String stringName) {
        int resId = parseResNameToId(context, stringName);
        if (resId != 0) {
            try {
                return context.getResources().getText(resId).toString();
            } catch (Exception e) {
                Log.e(TAG, "parse StringName err Exception", e);
                return stringName;
            }
        }
        return stringName;
    }

    public static int parseResNameToId(Context context, String resName) {
        String mStrResourcePackage = "com.oplus.postmanservice";

        if (TextUtils.isEmpty(resName)) {
            return 0;
        }
        // Only "@"-prefixed names are looked up, so "@string/title" gives type "string" and name
        // "title", while plain text yields 0.
        if (resName.startsWith("@")) {
            // Rejects names with no part after a slash: "@string" and "@string/" both split to one
            // element, since split drops trailing empty strings.
            if (resName.split("/").length < 2) {
                return 0;
            }
            try {
                int separatorIndex = resName.indexOf("/");
                String defType = resName.substring(1, separatorIndex);
                String name = resName.substring(separatorIndex + 1);
                // getIdentifier gives 0 for an unknown name, which callers read as no match.
                return context.getResources().getIdentifier(name, defType, mStrResourcePackage);
            } catch (Exception e) {
                Log.e(TAG, "parse resName err Exception", e);
                return 0;
            }
        }
        return 0;
    }

    public static String getStringFromResId(Context context, StringBean stringBean) {
        if (stringBean == null || stringBean.mResId <= 0) {
            return null;
        }
        try {
            if (stringBean.mIsArray) {
                if (stringBean.mParams != null && stringBean.mParams.length != 0) {
                    // The first parameter is taken as the array index; a non-Integer value or an
                    // index out of range throws and ends in the null return.
                    int index = (int) stringBean.mParams[0];
                    return context.getResources().getStringArray(stringBean.mResId)[index];
                }
                return context.getResources().getStringArray(stringBean.mResId)[0];

            } else {
                if (stringBean.mParams != null && stringBean.mParams.length != 0) {
                    return context.getString(stringBean.mResId, stringBean.mParams);
                }
                return context.getString(stringBean.mResId);
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringFromResId error: stringBean. mResultLabelResId = " + stringBean.mResId, e);
        }
        return null;
    }


    public static class StringBean {
        public int mResId;
        public Object[] mParams;
        public boolean mIsArray = false;

        public StringBean setResId(int resId) {
            mResId = resId;
            return this;
        }

        public StringBean setParams(Object... params) {
            mParams = params;
            return this;
        }

        public StringBean setArray(boolean isArray) {
            mIsArray = isArray;
            return this;
        }
    }

}
