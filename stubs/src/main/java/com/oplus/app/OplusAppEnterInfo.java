/*
 * Stand-in for the vendor's app-switch enter info: the app or activity that came to the front.
 */
package com.oplus.app;

import android.content.Intent;

public class OplusAppEnterInfo {
    public String targetName;
    public Intent intent;

    @Override
    public String toString() {
        return "OplusAppEnterInfo{" + targetName + ", " + intent + "}";
    }
}
