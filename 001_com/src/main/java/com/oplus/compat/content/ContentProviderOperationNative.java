/*
 * Returns the type of a ContentProviderOperation on several OS versions. Where isS holds it uses
 * the framework getter, and where isOsVersion11_3 holds it uses the inner
 * ContentProviderOperationWrapper. A separate branch covers Q. Other versions throw
 * UnSupportedApiVersionException, which @SneakyThrows lets escape without a throws clause.
 */
package com.oplus.compat.content;

import android.content.ContentProviderOperation;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.inner.content.ContentProviderOperationWrapper;

import lombok.SneakyThrows;

/**
 * Native caller of {@link android.content.ContentProviderOperation}
 */
public class ContentProviderOperationNative {
    /**
     * Private so the class is used only through its static method.
     */
    private ContentProviderOperationNative() {
    }

    /**
     * Return the operation type
     * @return the operation type
     */
    @SneakyThrows
    public static int getType(ContentProviderOperation contentProviderOperation) {
        // Checks run from newest to oldest, so the first match wins.
        if (VersionUtils.isS()) {
            return contentProviderOperation.getType();
        } else if (VersionUtils.isOsVersion11_3()) {
            return ContentProviderOperationWrapper.getType(contentProviderOperation);
        } else if (VersionUtils.isQ()) {
            return (int) getTypeForCompat(contentProviderOperation);
        } else {
            throw new UnSupportedApiVersionException();
        }
    }

    private static Object getTypeForCompat(ContentProviderOperation contentProviderOperation) {
        return null;
    }
}
