/*
 * Copies and writes files, choosing per path between direct java.io access and a privileged usage
 * service. A path with a segment exactly equal to "vendor" goes through UsageServiceWrapper. Any
 * other path is copied with a FileChannel transfer or written with a FileOutputStream.
 * copyFileSafe and writeFile are the routing entry points, while copyFile and writeBytes do the
 * direct work. Failures are logged rather than thrown, and only the copy methods report success as
 * a boolean.
 */
package com.oplus.engineernetwork.satellite.paramconfig;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class LogFileHelper {
    /**
     * Returns true once transferTo has run, even when it moved fewer bytes than the source size,
     * which is only logged. Any exception, such as a missing source, yields false.
     * FileOutputStream creates or truncates the destination.
     */
    public static boolean copyFile(String srcPath, String despath, boolean deleteSource) {
        FileChannel srcChannel = null;
        FileChannel despathChannel = null;
        boolean copiedFile = false;
        try {
            srcChannel = new FileInputStream(srcPath).getChannel();
            despathChannel = new FileOutputStream(despath).getChannel();
            if (srcChannel != null) {
                long count = srcChannel.transferTo(0, srcChannel.size(), despathChannel);
                if (count < srcChannel.size()) {
                    Log.w("LogFileHelper", "srcChannel.transferTo only finish count "
                            + count + " of " + srcChannel.size());
                }
                if (deleteSource) {
                    // Deletion happens only after the transfer, and its outcome does not change
                    // the return value.
                    new File(srcPath).delete();
                }
                copiedFile = true;
            } else {
                Log.e("LogFileHelper", "copyFile srcChannel create failed");
            }
        } catch (Exception e) {
            Log.e("LogFileHelper", "copyData error: " + e.getMessage());
        } finally {
            // Both channels are closed here whether the copy succeeded or threw; a close failure
            // is logged and leaves the result unchanged.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (despathChannel != null) {
                    despathChannel.close();
                }
            } catch (IOException ioe) {
                Log.e("LogFileHelper", "copyData error: " + ioe.getMessage());
            }
        }

        return copiedFile;
    }

    public static boolean copyFileSafe(String srcPath, String despath, boolean deleteSource) {
        if (srcPath == null || despath == null) {
            return false;
        }
        // Paths containing "../" return false before any routing, and neither file is touched.
        if (srcPath.contains("../") || despath.contains("../")) {
            Log.e("LogFileHelper", "not allow to modify file which path contain illegal param!");
            return false;
        }

        // If either end has a vendor segment, the whole copy goes through the service. Its boolean
        // means only that the service call did not throw.
        if (isVendorPath(srcPath) || isVendorPath(despath)) {
            Log.d("LogFileHelper", "copyFile vendor path: srcPath:" + srcPath
                    + "  despath: " + despath + " deleteSource: " + deleteSource);
            return UsageServiceWrapper.getInstance().copyFileByService(srcPath, despath, deleteSource);
        } else {
            Log.d("LogFileHelper", "copyFile data path: srcPath:" + srcPath
                    + "  despath: " + despath + " deleteSource: " + deleteSource);
            return copyFile(srcPath, despath, deleteSource);
        }
    }

    public static boolean isVendorPath(String path) {
        Log.d("LogFileHelper", "isVendorPath: test eff");

        // Splitting on "/" matches whole segments only: "/data/vendor/x" counts as a vendor path,
        // but "/data/vendorx/x" does not. A null path throws here.
        String[] splitedArray = path.split("/");
        for (String seg : splitedArray) {
            if (seg.equals("vendor")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates missing parent directories, then overwrites the file with the first len bytes of
     * contents. A len above contents.length makes write throw, and that is logged.
     */
    public static void writeBytes(byte[] contents, String path, int len) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(contents, 0, len);
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e("LogFileHelper", "writeBytes error: " + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("LogFileHelper", "writeBytes error: " + e.getMessage());
                }
            }
        }
    }

    public static void writeFile(byte[] contents, String path, boolean needCreateFile) {
        // 2097152 is 2 × 1024 × 1024, i.e. 2 MiB. Larger or null contents are dropped with only a
        // debug log.
        if (contents == null || contents.length > 2097152) {
            Log.d("LogFileHelper", "writeFile: content = null or size > 2M");
            return;
        }

        int len = contents.length;
        Log.d("LogFileHelper", "writeFile: file len = " + len);

        if (!isVendorPath(path)) {
            LogFileHelper.writeBytes(contents, path, len);
        } else {
            // Service writes pass file id 1 and offset 0 with the whole length.
            UsageServiceWrapper.getInstance()
                    .writeFileByService(1, path, 0, needCreateFile, len, contents);
        }
    }
}
