/*
 * Holds the application context and its content resolver in a singleton built by a nested holder
 * class; the private constructor means only code inside this class can create one.
 */
package com.oplus.postmanservice.stability.background.detect;

import android.content.ContentResolver;
import android.content.Context;

import com.oplus.postmanservice.common.utils.ContextUtils;

public class DetectDebugSwitch {


    private static Context context;

    private final ContentResolver contentResolver;

    private DetectDebugSwitch() {
        context = ContextUtils.getContext();
        contentResolver = context.getContentResolver();
    }


    private static class SingleInstance {

        private static DetectDebugSwitch instance = new DetectDebugSwitch();
    }

}
