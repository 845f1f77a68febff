package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.view.View;

public class COUIDarkModeUtil {
    public static boolean isDarkMode(Context context) {
        // 48 masks the night bits of uiMode, and 32 means night mode is on.
        return 32 == (context.getResources().getConfiguration().uiMode & 48);
    }

    public static void setForceDarkAllowed(View view, boolean allowed) {
        view.setForceDarkAllowed(allowed);
    }
}
