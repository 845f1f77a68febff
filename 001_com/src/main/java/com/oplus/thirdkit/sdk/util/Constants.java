/*
 * Content URIs for the thirdkit provider, parsed through the runtime's UriConverter; extraUri
 * appends the extra path.
 */
package com.oplus.thirdkit.sdk.util;

import android.net.Uri;

import com.tencent.shadow.core.runtime.UriConverter;

public class Constants {
    public static final Uri baseUri = UriConverter.parse("content://com.oplus.thirdkit");
    public static final Uri extraUri = UriConverter.parse("content://com.oplus.thirdkit/extra");
}
