/*
 * Stand-in for the plug-in runtime's UriConverter (which rewrites a plug-in's provider authorities
 * onto the host's): the plug-in's providers are the app's own here, so URIs pass unchanged.
 */
package com.tencent.shadow.core.runtime;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

public class UriConverter {

    public static Uri parse(String uriString) {
        return Uri.parse(uriString);
    }

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        return resolver.call(uri, method, arg, extras);
    }
}
