/*
 * Reports the app as foreground when its activity stack is not empty, logging the stack state on
 * every call.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground;

import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.Log;

public class Utils {

    public static boolean isAppForeground() {
        boolean isEmpty = ActivityUtils.isActivityStackEmpty();
        Log.d("RTD_Utils", "isAppForeground isActivityStackEmpty=" + isEmpty);
        return !isEmpty;
    }
}
