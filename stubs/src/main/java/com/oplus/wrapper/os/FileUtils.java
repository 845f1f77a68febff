/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.os.FileUtils: hands on to the
 * platform's android.os.FileUtils.
 */
package com.oplus.wrapper.os;

public class FileUtils {
    /** Sets the file's mode and owner (-1 keeps an id); returns 0 on success, an errno otherwise. */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        return android.os.FileUtils.setPermissions(path, mode, uid, gid);
    }
}
