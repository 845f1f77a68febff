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

    /** The file's text: its first max bytes when max > 0, its last -max bytes when max < 0, with ellipsis marking a cut. */
    public static String readTextFile(java.io.File file, int max, String ellipsis) throws java.io.IOException {
        return android.os.FileUtils.readTextFile(file, max, ellipsis);
    }
}
