/*
 * Stand-in for the QR-code scanner screen (com.google.zxing.client.android.CaptureActivity) that
 * the app shipped and the tree lacks; no registry serves it. Scanning needs a camera, which this
 * host lacks, so the screen closes at once without a result.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
