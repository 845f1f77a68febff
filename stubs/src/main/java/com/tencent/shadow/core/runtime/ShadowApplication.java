/*
 * Stand-in for the plug-in runtime's ShadowApplication: the plug-in's application object, created
 * in the app's own process by the stand-in loader.
 */
package com.tencent.shadow.core.runtime;

import android.app.Application;

public class ShadowApplication extends Application {
}
