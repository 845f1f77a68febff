/*
 * Holds one configuration default as a trimmed string and reads it back as text, boolean or int;
 * an unset value is the empty string.
 */
package com.oplus.rftoolkitlib;

import android.util.Log;

public class CommonParam {
    private static final String LOG_TAG = "ParamManager";
    private String value;

    public CommonParam() {
        value = "";
    }

    public void setDefault(String _value) {
        // _value must not be null, since trim is called on it.
        value = _value.trim();
    }

    public String getDefault() {
        return value;
    }

    public Boolean getBooleanDefault() {
        Boolean ret;
        try {
            // Boolean.parseBoolean gives true only for "true" in any case; anything else,
            // including empty, gives false.
            ret = Boolean.parseBoolean(value);
            Log.d(LOG_TAG, "getBooleanDefault: value = " + value + ", ret = " + ret);
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, "getBooleanDefault trigger err: value = " + value);
            ret = Boolean.FALSE;
        }
        return ret;
    }

    public int getIntDefault() {
        int ret = 0;
        try {
            // Empty or non-numeric text yields 0: "12a" gives 0.
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) { ret = 0; }
        return ret;
    }
}
