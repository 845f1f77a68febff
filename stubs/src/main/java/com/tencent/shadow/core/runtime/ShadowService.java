/*
 * Stand-in for the plug-in runtime's ShadowService: a plug-in service is an ordinary service of
 * the app here.
 */
package com.tencent.shadow.core.runtime;

import android.app.Service;

public abstract class ShadowService extends Service {
}
