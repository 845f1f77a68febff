/*
 * Static helpers that forward a method name and a Bundle of extras to a content provider through
 * UriConverter.call on the context's ContentResolver, always with an empty argument string.
 * execute targets Constants.baseUri and reports only success or failure as 0 or 1. call targets
 * the same URI and, if that throws, tries once more against Constants.extraUri through callExtra.
 * Failures are logged and never thrown to the caller.
 */
package com.oplus.thirdkit.sdk;

import android.content.Context;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.util.Constants;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.tencent.shadow.core.runtime.UriConverter;

public class ThirdkitSDK {

    /**
     * There is no null check here; a null context throws inside the try and is caught like any
     * other error, leaving the result null.
     */
    public static Bundle callExtra(Context context, String method, Bundle extras) {
        Bundle bundle = null;
        try {
            bundle = UriConverter.call(context.getContentResolver(), Constants.extraUri, method, "", extras);
        } catch (Exception e) {
            LogUtil.logError("ThirdkitSDK", "callExtra has error = " + e);
        }
        return bundle;
    }


    /**
     * execute
     *
     * @param context context
     * @param method  method
     * @param extras  data
     * @return 0 if execute success, 1 if execute error
     */
    public static int execute(Context context, String method, Bundle extras) {
        // A null context or null extras returns 1 before any provider call is made.
        if (context == null || extras == null) {
            LogUtil.logError("ThirdkitSDK", " execute has error!");
            return 1;
        }
        try {
            // The returned Bundle is discarded, so 0 means only that the call did not throw.
            UriConverter.call(context.getContentResolver(), Constants.baseUri, method, "", extras);
            return 0;
        } catch (Exception e) {
            LogUtil.logError("ThirdkitSDK", "execute has error = " + e.getMessage());
        }
        return 1;
    }

    /**
     * call
     *
     * @param context context
     * @param method  method
     * @param extras  data
     * @return call result data
     */
    public static Bundle call(Context context, String method, Bundle extras) {
        // A null context or null extras gives null without trying either URI.
        if (context == null || extras == null) {
            LogUtil.logError("ThirdkitSDK", " call has error!");
            return null;
        }
        Bundle bundle = null;
        try {
            bundle = UriConverter.call(context.getContentResolver(), Constants.baseUri, method, "", extras);
        } catch (Exception e) {
            LogUtil.logError("ThirdkitSDK", "call has error = " + e.getMessage());
            // On any exception from baseUri, the same method and extras go to extraUri; if that
            // also throws, null is returned.
            bundle = callExtra(context, method, extras);
        }
        return bundle;
    }
}
