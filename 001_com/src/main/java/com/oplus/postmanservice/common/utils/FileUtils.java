package com.oplus.postmanservice.common.utils;

import android.database.Cursor;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * File utils for PostmanService.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Sources starting with this prefix are opened from the app's assets with the prefix removed,
     * so "assets/a/b.txt" opens "a/b.txt". Any other source is treated as a file path.
     */
    private static final String ASSETS_DIR = "assets/";

    /**
     * Copy assets-file to destination.
     *
     * @param asset source file's absolute path, including path and file name. Or source file in assets
     * @param dest  target file's absolute path, including path and file name.
     * @return true for success, and false for failed
     */
    public static boolean copyFile(String asset, String dest) {
        Log.d(TAG, "copyFile() " + asset + " to " + dest);
        InputStream is = null;
        FileOutputStream fos = null;

        File destination = new File(dest);
        // An existing target is deleted first. Otherwise its parent directory is created. A failed
        // delete is only logged, since opening the output stream truncates the file anyway.
        if (destination.exists()) {
            boolean del = destination.delete();
            Log.i(TAG, "copyFile() delete old file: " + del);
        } else if (!mkdirs(dest)) {    // ensure folder exits
            return false;
        }

        try {
            if (asset.startsWith(ASSETS_DIR)) {
                String subAsset = asset.substring(ASSETS_DIR.length());
                is = ContextUtils.getContext().getAssets().open(subAsset);
            } else {
                is = new FileInputStream(new File(asset));
            }

            fos = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // true is returned only after the whole source is copied. Both streams are closed in
            // the finally block either way.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile() error ", e);
        } finally {
            FileUtils.closeStream(fos);
            FileUtils.closeStream(is);
        }
        return false;
    }

    public static void writeFile(String fileName, String content) {
        writeFile(fileName, content, false);
    }

    public static void writeFile(String fileName,
            String content, boolean append) {
        writeFile(fileName, content, append, false);
    }

    public static void writeFile(String fileName,
            String content, boolean append, boolean newline) {
        File destination = new File(fileName);
        // Creates only the parent directory of fileName, and returns silently if that fails.
        if (!mkdirs(fileName)) {    // ensure folder exits
            return;
        }

        BufferedWriter writer = null;
        try {
            if (!destination.exists()) {
                destination.createNewFile();
            }
            // With append false, any existing content is truncated. Text is always written as
            // UTF-8.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append),
                    StandardCharsets.UTF_8));
            writer.write("");
            writer.write(content);
            if (newline) {
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "writeFile() ", e);
        } finally {
            FileUtils.closeStream(writer);
        }
    }

    /**
     * Copy assets-file to destination.
     *
     * @param is         source file's inputStream
     * @param targetFile target file.
     * @return true for success, and false for failed
     */
    public static boolean copyFile(InputStream is, File targetFile) {
        if (targetFile.exists()) {
            boolean del = targetFile.delete();
            Log.i(TAG, "copyFile() delete old file: " + del);
        } else if (!mkdirs(targetFile.getAbsolutePath())) {    // ensure folder exits
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // Data is flushed and synced to the device before success is reported, so a true
            // result means the bytes reached storage.
            fos.getFD().sync(); // Ensure to write to disk
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile() error ", e);
        } finally {
            FileUtils.closeStream(fos);
            // This method takes ownership of the caller's stream and always closes it, even on
            // failure.
            FileUtils.closeStream(is);
        }
        return false;
    }

    /**
    * Safely close the cursor.
    *
    * @param cursor Cursor want to close.
    */
    public static void closeCursorSafely(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "cursor close failed! Exception");
            }
        }
    }

    /**
     * Close errors are swallowed, and null is accepted and ignored.
     */
    public static void closeStream(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Ignore close failures
        }
    }

    public static void copyInputStreamToFile(InputStream in, File file) {
        copyFile(in, file);
    }

    /**
     * Recursively delete all files in a directory.
     * First delete all subFiles and folders of the directory, then delete the directory
     *
     * @param file Target Directory
     */
    private static void deleteAllFiles(File file) {
        // listFiles returns null for plain files and unreadable directories, so the call ends here
        // without deleting anything.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Loop all files
        for (File child : files) {
            // Children are removed before their directory because File.delete cannot remove a
            // non-empty directory.
            if (child.isDirectory()) {
                // Recursively delete all files in a directory
                deleteAllFiles(child);
                // Delete file folder
                try {
                    child.delete();
                } catch (Exception e) {
                    Log.e(TAG, "deleteAllFiles() " + e.toString());
                }
            } else {
                // Delete files
                if (child.exists()) {
                    deleteAllFiles(child);
                    try {
                        child.delete();
                    } catch (Exception e) {
                        Log.e(TAG, "deleteAllFiles() " + e.toString());
                    }
                }
            }
        }
        // The directory itself goes last, once it is empty.
        file.delete();
    }

    public static void deleteFiles(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Log.i(TAG, "deleteFiles() delete " + filePath);
        // If a plain file cannot be deleted, nothing further is tried.
        if (file.isFile()) {
            if (file.delete()) {
                return;
            }
        }
        if (file.isDirectory()) {
            deleteAllFiles(file);
        }
    }

    public static boolean isFileValid(String path) {
        File file = new File(path);
        Log.i(TAG, "isFileValid() " + path + " existence: " + file.exists() + ", readable: " + file
                .canRead());

        return file.exists() && file.canRead();
    }

    /**
     * Create directory.
     *
     * @param dirPath Directory path
     * @return true, exist or create success
     */
    public static boolean mkdirs(String dirPath) {
        // Despite its name, this creates only the parent of dirPath, never dirPath itself, so
        // "/a/b/c" creates "/a/b". It returns true if the path or its parent already exists, and
        // false for a bare name with no parent.
        File file = new File(dirPath);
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
        } catch (Exception e) {
            Log.e(TAG, "mkdirs() error! " + e.toString());
            return false;
        }
        return true;
    }
}
