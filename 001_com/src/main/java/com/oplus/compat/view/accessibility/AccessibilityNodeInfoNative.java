/*
 * Returns the real class name reported for an accessibility node, picking the source by platform
 * level: on S and later it reads the "realClassName" CharSequence from the node's extras, on the
 * 11.3 OS check it delegates to AccessibilityNodeInfoWrapper, on Q it goes through a private
 * helper, and before Q it throws UnSupportedApiVersionException. Any Throwable from these branches
 * is rethrown unchanged through sneakyThrow.
 */
package com.oplus.compat.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.inner.view.accessibility.AccessibilityNodeInfoWrapper;

/**
 * Helper class for calling the hidden api methods of {@link android.view.accessibility.AccessibilityNodeInfo}.
 */
public class AccessibilityNodeInfoNative {
    private AccessibilityNodeInfoNative() {
    }

    /**
     * Gets real class name that reported by the Accessibility service.
     */
    public static CharSequence getRealClassName(AccessibilityNodeInfo nodeInfo) {
        try {
            if (VersionUtils.isS()) {
                // A null node, or a node without extras, yields null instead of an exception.
                if (nodeInfo != null && nodeInfo.hasExtras()) {
                    return nodeInfo.getExtras().getCharSequence("realClassName");
                }
                return null;
            } else if (VersionUtils.isOsVersion11_3()) {
                return AccessibilityNodeInfoWrapper.getRealClassName(nodeInfo);
            } else if (VersionUtils.isQ()) {
                return (CharSequence) getRealClassNameCompat(nodeInfo);
            } else {
                throw new UnSupportedApiVersionException("not supported before Q");
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static Object getRealClassNameCompat(AccessibilityNodeInfo nodeInfo) {
        return null;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is, even if
        // checked; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
