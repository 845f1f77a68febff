/*
 * Stand-in for the plug-in runtime's ShadowActivity. The plug-in runs in the app's own process
 * and class loader here, so a plug-in activity is an ordinary activity declared in the manifest.
 */
package com.tencent.shadow.core.runtime;

import androidx.appcompat.app.AppCompatActivity;

public class ShadowActivity extends AppCompatActivity {
}
