/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.os.UserHandle: the platform's
 * (hidden) android.os.UserHandle members.
 */
package com.oplus.wrapper.os;

public class UserHandle {
    public static final int USER_CURRENT = android.os.UserHandle.USER_CURRENT;
    public static final android.os.UserHandle CURRENT = android.os.UserHandle.CURRENT;

    public static int getUserId(int uid) {
        return android.os.UserHandle.getUserId(uid);
    }
}
