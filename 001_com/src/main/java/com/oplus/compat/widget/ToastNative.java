/*
 * Exposes Toast's hidden getWindowParams on P and later through a reflected method handle; earlier
 * platforms get UnSupportedApiVersionException.
 */
package com.oplus.compat.widget;

import android.view.WindowManager;
import android.widget.Toast;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.reflect.core.ReflectInitializer;
import com.oplus.reflect.core.ReflectMethod;

/**
 * Helper class for calling the hidden api methods/fields of {@link Toast}.
 */
public class ToastNative {
    private ToastNative() {
    }

    /**
     * Gets LayoutParams.
     */
    public static WindowManager.LayoutParams getWindowParams(Toast toast) throws UnSupportedApiVersionException {
        if (VersionUtils.isP()) {
            return ReflectInfo.getWindowParams.call(toast);
        } else {
            throw new UnSupportedApiVersionException("not supported before P");
        }
    }

    private static class ReflectInfo {
        /**
         * Not assigned in this file; the static block hands ReflectInfo and Toast to
         * ReflectInitializer.init to set it up. The nested class initializes only on first access,
         * which happens after the P check passes.
         */
        private static ReflectMethod<WindowManager.LayoutParams> getWindowParams;

        static {
            ReflectInitializer.init(ReflectInfo.class, Toast.class);
        }
    }
}
