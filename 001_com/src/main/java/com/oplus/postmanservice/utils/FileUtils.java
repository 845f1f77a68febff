/*
 * Static helpers for local files: readability checks, parent-directory creation, UTF-8 text
 * writes, copies from disk or bundled assets, recursive deletes, permission setting and quiet
 * closing of streams and cursors. writeFile and copyFile call mkdirs before opening output and
 * close their streams through closeStream in finally blocks, so I/O failures are logged and become
 * an early return or false rather than an exception.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.database.Cursor;

import com.oplus.postmanservice.PostmanApplication;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * True only when the path both exists and is readable by this process; both checks are logged.
     */
    public static boolean isFileValid(String path) {
        File file = new File(path);
        Log.i(TAG, "isFileValid() " + path + " existence: " + file.exists() + ", readable: " + file.canRead());
        return file.exists() && file.canRead();
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so this fits in finally blocks
     * without a nested try.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Ensures the parent directory of path exists; the last path element itself is never created.
     * For /x/y/z.txt with neither existing, /x/y is created and true returned. A bare name such as
     * "a.txt" has no parent and gives false.
     */
    public static boolean mkdirs(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return false;
        }
        if (parentFile.exists()) {
            return true;
        }
        try {
            if (!parentFile.mkdirs()) {
                Log.w(TAG, "mkdirs() failed to mkdir " + parentFile.getAbsolutePath());
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "mkdirs() error! " + e.toString());
            return false;
        }
    }

    public static void writeFile(String path, String content) {
        writeFile(path, content, false);
    }

    public static void writeFile(String path, String content, boolean append) {
        writeFile(path, content, append, false);
    }

    /**
     * Replaces the file unless append is true and adds the platform line separator when
     * keepLineBreak is set. Nothing is written if the parent directory cannot be made; I/O errors
     * are logged, not thrown.
     */
    public static void writeFile(String path, String content, boolean append, boolean keepLineBreak) {
        BufferedWriter bufferedWriter = null;
        File file = new File(path);
        if (!mkdirs(path)) {
            return;
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8));
            bufferedWriter.write("");
            bufferedWriter.write(content);
            if (keepLineBreak) {
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "writeFile() ", e);
        } finally {
            closeStream(bufferedWriter);
        }
    }

    /**
     * An existing file at newPath is deleted first; otherwise the parent directory is created, and
     * failure there returns false before any read. Data is streamed in 1024-byte chunks until read
     * returns -1.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        Log.d(TAG, "copyFile() " + oldPath + " to " + newPath);
        File file = new File(newPath);
        if (file.exists()) {
            Log.i(TAG, "copyFile() delete old file: " + file.delete());
        } else if (!mkdirs(newPath)) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // "assets/" prefixed paths are read from the app's bundled assets
            if (oldPath.startsWith("assets/")) {
                // substring(7) drops the seven characters of the "assets/" prefix, leaving the
                // asset name.
                inputStream = PostmanApplication.getAppContext().getAssets().open(oldPath.substring(7));
            } else {
                inputStream = new FileInputStream(new File(oldPath));
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile() error ", e);
            return false;
        } finally {
            closeStream(fileOutputStream);
            closeStream(inputStream);
        }
    }

    /**
     * A plain file is deleted directly, and a directory is emptied and removed through
     * deleteAllFiles. A missing path does nothing, and a failed delete of a plain file is not
     * reported.
     */
    public static void deleteFiles(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Log.i(TAG, "deleteFiles() delete " + path);
        if (!file.isFile() || !file.delete()) {
            if (file.isDirectory()) {
                deleteAllFiles(file);
            }
        }
    }

    public static int setFilePermission(File f) {
        if (f == null) {
            return 1;
        }
        // 504 is octal 0770, read/write/execute for owner and group only. A null file returns 1
        // without any call.
        return android.os.FileUtils.setPermissions(f, 504, -1, -1);
    }

    /**
     * Post-order walk: every child is emptied and deleted before the directory itself, since
     * File.delete removes only empty directories. For a plain child, listFiles returns null, so
     * the recursive call returns at once. Errors deleting a child are logged and the loop
     * continues.
     */
    private static void deleteAllFiles(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File child : listFiles) {
            if (!child.isDirectory()) {
                if (child.exists()) {
                    deleteAllFiles(child);
                    try {
                        child.delete();
                    } catch (Exception e) {
                        Log.e(TAG, "deleteAllFiles() " + e.toString());
                    }
                }
            } else {
                deleteAllFiles(child);
                try {
                    child.delete();
                } catch (Exception e) {
                    Log.e(TAG, "deleteAllFiles() " + e.toString());
                }
            }
        }
        file.delete();
    }

    /**
     * Null-tolerant; any exception from close is logged and swallowed.
     */
    public static void closeCursorSafely(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
                Log.e(TAG, "cursor close failed! Exception");
            }
        }
    }
}
