/*
 * Stand-in for the vendor compat library's UserHandleNative: hands on to android.os.UserHandle.
 */
package com.oplus.compat.os;

import android.os.UserHandle;

public class UserHandleNative {
    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
