/*
 * Starts or probes activities inside the postman service package: a QR capture screen addressed by
 * explicit component, and a WLAN confirmation screen started for a result.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class FeatureUtils {
    public static Intent createCaptureIntent() {
        Intent intent = new Intent();
        // The intent names the full component and package, so only that capture activity in the
        // service package can resolve it.
        ComponentName cn = new ComponentName("com.oplus.postmanservice", "com.google.zxing.client.android.CaptureActivity");
        intent.setComponent(cn);
        intent.setPackage("com.oplus.postmanservice");
        return intent;
    }

    public static boolean isCaptureActivityAvailable(Context context) {
        // The activity counts as available when any match is returned.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(createCaptureIntent(), PackageManager.MATCH_ALL);
        return list.size() != 0;
    }

    public static void startCaptureActivity(Context context) {
        context.startActivity(createCaptureIntent());
    }

    public static void startWlanConnectConfirm(Activity activity, int requestCode) {
        Intent intent = new Intent("com.oplus.postmanservice.WLAN_CONNECT_CONFIRM");
        intent.setPackage(activity.getPackageName());
        // The request code is sent both as the confirm_type extra and as the request code, so the
        // started screen and onActivityResult see the same value.
        intent.putExtra("confirm_type", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
