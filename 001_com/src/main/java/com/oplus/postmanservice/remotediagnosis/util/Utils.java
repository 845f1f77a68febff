package com.oplus.postmanservice.remotediagnosis.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.SystemProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility classes for common functions.
 *
 */
public class Utils {
    private static final String ENVIRONMENT_DEV = "dev";
    private static final String ENVIRONMENT_DEV_FROM_TEST = "dev2";
    private static final String ENVIRONMENT_EXP_EUEX = "euex";
    private static final String ENVIRONMENT_EXP_IN = "in";
    private static final String ENVIRONMENT_EXP_SG = "sg";
    private static final String ENVIRONMENT_EXP_US = "us";
    /**
     * The same key is read as a string by judgeCurEnvironment and as a boolean in
     * isShowRemoteDiagnosis. ENVIRONMENT_TEST is "true", so isTestEnvironment holds exactly when
     * this key is "true".
     */
    public static final String ENVIRONMENT_PROP_INFO = "remote_debug";
    private static final String ENVIRONMENT_TEST = "true";
    private static final String ENVIRONMENT_TEST_AUTO = "auto_test";
    private static final String ENVIRONMENT_TEST_OTHER = "test2";
    private static final String FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold";
    private static final String PGT_MODEL_22021 = "PGT110";
    private static final String CPH_MODEL_22221 = "CPH2437";
    private static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    private static final int SYSTEM_FOLDING_MODE_CLOSE = 0;
    private static final int SYSTEM_FOLDING_MODE_OPEN = 1;
    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Whether target package is installed.
     *
     * @param pkgName pkgName
     * @param context context
     * @return true/false boolean
     */
    public static boolean isAppInstalled(String pkgName, Context context) {
        // Only NameNotFoundException is taken to mean not installed; any other exception
        // propagates to the caller.
        boolean isAppInstalled = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, 0);
            if (appInfo != null) {
                isAppInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException exception) {

        }

        return isAppInstalled;
    }

    /**
     * whether is test environment
     *
     * @return true / false
     */
    public static boolean isAutoTestEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_TEST_AUTO);
    }

    /**
     * whether is dev2 environment
     *
     * @return true / false
     */
    public static boolean isDev2Environment() {
        return judgeCurEnvironment(ENVIRONMENT_DEV_FROM_TEST);
    }

    /**
     * whether is dev environment
     *
     * @return true / false
     */
    public static boolean isDevEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_DEV);
    }

    /**
     * whether is euex environment
     *
     * @return true / false
     */
    public static boolean isEUEXEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_EXP_EUEX);
    }

    /**
     * Is the folding screen expanded
     *
     * @return true: folding screen expanded
     */
    public static boolean isFoldOpen(Context context) {
        // A missing setting defaults to closed, and only the value 1 counts as open.
        int mode = Settings.Global.getInt(context.getContentResolver(), SYSTEM_FOLDING_MODE_KEYS, SYSTEM_FOLDING_MODE_CLOSE);
        return mode == SYSTEM_FOLDING_MODE_OPEN;
    }

    /**
     * Is it a folding screen, excluding the PGT110 and CPH2437 models
     *
     * @return true: foldscreen
     */
    public static boolean isFoldScreen(Context context) {
        //There are two models of foldable products 22021:"PGT110"; 22221:"CPH2437";
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_HARDWARE_TYPE_FOLD) &&
                !Build.MODEL.startsWith(PGT_MODEL_22021) &&
                !Build.MODEL.startsWith(CPH_MODEL_22221);
    }

    /**
     * whether is in environment
     *
     * @return true / false
     */
    public static boolean isINEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_EXP_IN);
    }

    /**
     * whether is sg environment
     *
     * @return true / false
     */
    public static boolean isSGEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_EXP_SG);
    }

    /**
     * whether is test environment
     *
     * @return true / false
     */
    public static boolean isTest2Environment() {
        return judgeCurEnvironment(ENVIRONMENT_TEST_OTHER);
    }

    /**
     * whether is test environment
     *
     * @return true / false
     */
    public static boolean isTestEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_TEST);
    }

    /**
     * whether is us environment
     *
     * @return true / false
     */
    public static boolean isUSEnvironment() {
        return judgeCurEnvironment(ENVIRONMENT_EXP_US);
    }

    /**
     * Is it a standard JSONObject.
     *
     * @param value value
     * @return true: value is a JSONObject
     */
    public static boolean isValidJson(String value) {
        // Only a JSON object passes. A top-level array or scalar string throws and is reported as
        // invalid.
        boolean bReturn = false;

        try {
            new JSONObject(value);
            bReturn = true;
        } catch (JSONException exception) {
            Log.d(TAG, "invalid JSONException " + exception);
        }

        return bReturn;
    }

    /**
     * whether the current environment matches the target one
     *
     * @param environment target environment
     * @return true / false
     */
    private static boolean judgeCurEnvironment(String environment) {
        // Exact, case-sensitive comparison. An unset property gives "", which matches none of the
        // constants.
        String current = SystemProperties.get(ENVIRONMENT_PROP_INFO, "");
        return (environment.equals(current));
    }

    /**
     * use regex to filter special char
     * chart such as: full/half width
     *
     * @param str input String
     * @return a String filtered  of half-width characters
     */
    private static String stringFilter(String str) {

        // The corner brackets are outside the range toDBC converts, so they are mapped to ASCII
        // here. The exclamation mark and colon would be converted by toDBC anyway.
        str = str.replaceAll("\u3010", "[").replaceAll("\u3011", "]")
                .replaceAll("\uFF01", "!").replaceAll("\uFF1A", ":");
        //regex can indicate full-width left or right corner characters
        String regEx = "[\u300e\u300f]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        String filtered = matcher.replaceAll("");

        // trim() runs before toDBC and drops only characters up to U+0020. An edge U+3000 survives
        // it and becomes a plain space, so the final result can still start or end with a space.
        return filtered.trim();
    }

    /**
     * change Full/Half angle
     *
     * @param input input String
     * @return a String converted of half-width characters
     */
    private static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * check param and remove full-width characters
     *
     * @param str input String
     * @return a String of half-width characters
     */
    public static String toDBCAndFilter(String str) {
        // null or "" is returned unchanged, so null in gives null out.
        if (str == null || str.equals("")) {
            return str;
        }
        // Filtering runs before the width conversion.
        String tmp = stringFilter(str);
        return toDBC(tmp);
    }
}
