package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.constants.Constants;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Zip single folder.
     *
     * @param srcPath     folder path to be zipped.
     * @param dstPathName compressed file name.
     * @return true if successful, false otherwise.
     */
    public static boolean zipFolder(String srcPath, String dstPathName) {
        return zipFolders(Collections.singletonList(srcPath), dstPathName, true);
    }

    /**
     * Zip single file.
     *
     * @param srcPath     file path to be zipped.
     * @param dstPathName compressed file name.
     * @return true if successful, false otherwise.
     */
    public static boolean zipFile(String srcPath, String dstPathName) {
        return zipFolders(Collections.singletonList(srcPath), dstPathName, false);
    }

    /**
     * Zip a list of files or folders.
     *
     * @param srcList   file paths to be zipped.
     * @param zipFile   compressed file name.
     * @param hasFolder whether to prefix entries with the name of their parent folder.
     * @return true if successful, false otherwise.
     */
    public static boolean zipFolders(List<String> srcList, String zipFile, boolean hasFolder) {
        // A false result stops here, before the archive file is opened.
        boolean ret = FileUtils.mkdirs(zipFile);

        if (!ret) {
            return false;
        }

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            for (String srcPath : srcList) {
                File file = new File(srcPath);
                if (!file.exists()) {
                    continue;
                }
                File parent = file.getParentFile();
                // The entry prefix comes from the parent folder name, so a path with no parent is
                // skipped.
                if (parent == null) {
                    continue;
                }
                // With hasFolder, /data/logs/a.txt is stored as "logs/a.txt"; without it, as
                // "a.txt".
                zipFiles(file, hasFolder ? parent.getName() : "", zos);
            }
            // finish() completes the archive; the finally block still closes the stream on both
            // success and failure.
            zos.finish();
        } catch (Exception e) {
            Log.e(TAG, "zipFolders() error occurred " + e.toString());
            // zipFiles logs its own IOExceptions, so an unreadable file is skipped rather than
            // failing the whole archive here.
            return false;
        } finally {
            FileUtils.closeStream(zos);
        }
        return true;
    }

    /**
     * Compress files.
     *
     * @param file   the file to be compressed.
     * @param parent entry path prefix inside the archive, may be empty.
     * @param zos    normal output stream and can be compressed.
     */
    public static void zipFiles(File file, String parent, ZipOutputStream zos) {
        ZipEntry entry;

        String fileName;
        if (!TextUtils.isEmpty(parent)) {
            fileName = parent + File.separator + file.getName();
        } else {
            fileName = file.getName();
        }
        if (file.isFile()) {
            Log.i(TAG, "zipFiles() list: " + file.getPath());
            entry = new ZipEntry(fileName);
            // A 64 KiB buffer is allocated for each file copied.
            byte[] data = new byte[Constants.FILE_BUFFER_LENGTH];
            int len;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                zos.putNextEntry(entry);
                while ((len = bis.read(data)) != -1) {
                    zos.write(data, 0, len);
                }
                zos.closeEntry();
            } catch (IOException e) {
                Log.e(TAG, "zipFiles() " + e.toString());
            } finally {
                FileUtils.closeStream(bis);
            }
        } else {
            File[] files = file.listFiles();
            // listFiles() returns null when the path cannot be listed, and then nothing is written
            // for it.
            if (files == null) {
                return;
            }
            // An empty folder gets an entry ending in the separator so that it still appears in
            // the archive.
            if (files.length <= 0) { // if current root folder has not file
                entry = new ZipEntry(fileName + File.separator);
                try {
                    zos.putNextEntry(entry);
                    zos.closeEntry();
                } catch (IOException e) {
                    Log.w(TAG, "zipFiles() " + e.toString());
                }
            }
            for (File f : files) {
                File pf = f.getParentFile();
                if (pf != null) {
                    // pf is the folder being walked, so its name is appended to the prefix.
                    // Zipping "logs" with parent "data" gives child entries "data/logs/a.txt".
                    zipFiles(f, (TextUtils.isEmpty(parent) ? "" : parent + File.separator) + pf.getName(), zos);
                }
            }
        }
    }
}
