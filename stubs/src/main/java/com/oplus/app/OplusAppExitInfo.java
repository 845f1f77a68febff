/*
 * Stand-in for the vendor's app-switch exit info: the app or activity that left the front.
 */
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;

    @Override
    public String toString() {
        return "OplusAppExitInfo{" + targetName + "}";
    }
}
