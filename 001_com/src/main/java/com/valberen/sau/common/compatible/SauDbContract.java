/*
 * Holds the content provider authority, decoded from a Base64 literal as UTF-8 when the class
 * loads, and builds from it the update_info table URI that UpdateChecker queries.
 */
package com.valberen.sau.common.compatible;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class SauDbContract {
    public static final String authority = new String(Base64.decode("Y29tLmNvbG9yb3Muc2F1LmRi".getBytes(StandardCharsets.UTF_8), 2), StandardCharsets.UTF_8);
    
    public static final class UpdateInfoColumns implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/update_info");
    }
}
