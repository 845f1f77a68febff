/*
 * Asks the OTA content provider for update information through a provider call, and reports
 * whether the call returned non-empty data.
 */
package com.oplus.postmanservice.basicinfo;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.core.runtime.UriConverter;

public class OTAUtils {
    public static final Uri OTA_PKG_LIST_URI = UriConverter
            .parse("content://com.oplus.ota/pkgList");

    public static Bundle queryOtaInfo(Context context) {
        ContentProviderClient cpClient = null;
        try {
            // With an unstable client, the provider's process dying does not take this process
            // down with it. The result is null when no provider answers the URI.
            cpClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(OTA_PKG_LIST_URI);
            if (null == cpClient) {
                return null;
            }
            return cpClient.call("callExternalGetOtaInfo", "", new Bundle());
        } catch (Exception e) {
            Log.d("OTAUtils", "Get ota info error: " + e.getMessage());
        } finally {
            if (null != cpClient) {
                cpClient.close();
            }
        }
        return null;
    }

    /**
     * True only when the "data" string is present and non-empty. A failed query, a missing
     * provider or a missing key all give false, and each call repeats the provider query.
     */
    public static boolean hasOtaInfo(Context context) {
        Bundle bundle = queryOtaInfo(context);
        if (bundle == null) {
            return false;
        }
        String data = bundle.getString("data");
        return data != null && data.length() != 0;
    }
}
