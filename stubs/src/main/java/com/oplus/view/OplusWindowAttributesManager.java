/*
 * Stand-in for the vendor framework's window attributes manager: the stand-in device has no vendor
 * gesture navigation, so a back-gesture restriction changes nothing.
 */
package com.oplus.view;

import android.view.Window;

public class OplusWindowAttributesManager {

    public static void setBackGestureRestriction(Window window, int restriction) {
    }
}
