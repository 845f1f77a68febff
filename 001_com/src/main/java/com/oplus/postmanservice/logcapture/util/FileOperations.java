/*
 * Packs a log file or directory tree into a zip archive. zipLogs creates the archive and its
 * parent directories, then hands the source file, or each top-level child of the source directory,
 * to zipFileOrDirectory. zipFileOrDirectory recurses into subdirectories and names each entry by
 * its path below the source.
 */
package com.oplus.postmanservice.logcapture.util;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip the log file utils
 */
public class FileOperations {

    private static final String TAG = "FileOperations";

    /**
     * Stores a file under fileDir plus its name, or recurses with the directory name and a
     * separator added to the prefix. For example, prefix "" and directory a holding b.txt gives
     * entry a/b.txt. Empty directories add no entry, and IOExceptions are only logged.
     */
    public final void zipFileOrDirectory(ZipOutputStream zipOut, File fileName, String fileDir) {
        String recursiveFileDir = fileDir;
        if (zipOut == null || fileName == null) {
            Log.e(TAG, "param error!");
            return;
        }
        FileInputStream fi = null;
        try {
            if (!fileName.isDirectory()) {
                byte[] data = new byte[4096];
                int read;
                fi = new FileInputStream(fileName);
                zipOut.putNextEntry(new ZipEntry(recursiveFileDir + fileName.getName()));
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                while ((read = fi.read(data)) != -1) {
                    zipOut.write(data, 0, read);
                }
                zipOut.closeEntry();
            } else {
                File[] listFiles = fileName.listFiles();
                // listFiles gives null when the directory can't be listed, and that directory is
                // then skipped.
                if (listFiles != null) {
                    for (int index = 0; index < listFiles.length; index++) {
                        zipFileOrDirectory(zipOut, listFiles[index],
                                recursiveFileDir + fileName.getName() + File.separator);
                    }
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "zipFileOrDirectory IOException");
        } finally {
            // Closing in finally releases the input file even when writing the entry throws.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException exception) {
                    Log.e(TAG, "zipFileOrDirectory close stream IOException");
                }
            }
        }
    }

    /**
     * zip log to zip file
     *
     * @param srcDirPath log dir
     * @param zipFilePath zip file
     * @return true if success, false if fail
     */
    public boolean zipLogs(String srcDirPath, String zipFilePath) {
        // Null or empty paths fail before any file is touched.
        if (TextUtils.isEmpty(srcDirPath) || TextUtils.isEmpty(zipFilePath)) {
            Log.e(TAG, "Error, do not pass empty parameters!");
            return false;
        }
        ZipOutputStream zipOut = null;
        boolean zipFlag = false;
        try {
            File zipFileObj = new File(zipFilePath);
            String zipFileParent = zipFileObj.getParent();
            // getParent is null for a bare file name, so no directory is created.
            if (!TextUtils.isEmpty(zipFileParent)) {
                File parentFile = new File(zipFileParent);
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    Log.e(TAG, "parent dir create fail");
                    return false;
                }
            }
            File logDir = new File(srcDirPath);
            zipOut = new ZipOutputStream(new FileOutputStream(zipFileObj));
            // A single source file lands at the archive root under its own name.
            if (logDir.isFile()) {
                zipFileOrDirectory(zipOut, logDir, "");
            } else {
                File[] logFileList = logDir.listFiles();
                if (logFileList != null) {
                    for (File logFile : logFileList) {
                        zipFileOrDirectory(zipOut, logFile, "");
                    }
                } else {
                    // An unlistable source directory still produces an archive with no entries,
                    // and zipFlag is still set.
                    Log.e(TAG, logDir.getName() + ","
                            + "read:" + logDir.canRead()
                            + ",write:" + logDir.canWrite()
                            + ",exec:" + logDir.canExecute());
                }
            }
            // Reached only if opening the output stream threw no IOException.
            zipFlag = true;
        } catch (IOException ex) {
            Log.e(TAG, "zipLogs IOException");
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException exception) {
                    // the zip is only complete once the stream is closed
                    zipFlag = false;
                    Log.e(TAG, "zipLogs close stream IOException");
                }
            }
            Log.d(TAG, "Closed IO stream!");
        }
        return zipFlag;
    }
}
