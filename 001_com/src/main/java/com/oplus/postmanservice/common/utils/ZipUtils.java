/*
 * Packs files and directory trees into a zip archive and reads one back. zipFile and zipFolder
 * both go through zipFolders, which opens one ZipOutputStream and hands each source to the
 * recursive zipFiles. The two differ only in whether entry names start with the source's parent
 * directory name. Per-file errors inside zipFiles are logged and skipped, so zipFolders still
 * reports success when some files are left out of the archive.
 */
package com.oplus.postmanservice.common.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_LENGTH = 1024;
    private static final int FILE_BUFFER_LENGTH = 65536;
    private static final String TAG = "ZipUtils";

    /**
     * Directory entries become folders under destFilePath, while the bytes of every file entry are
     * written one after another, in archive order, into the single stream opened on destFilePath.
     * Returns false only on an IOException.
     */
    public static boolean unZipFolder(String zipFilePath, String destFilePath) {
        try (ZipInputStream inputZip = new ZipInputStream(Files.newInputStream(Paths.get(zipFilePath)));
             FileOutputStream outputStream = new FileOutputStream(destFilePath)) {
            ZipEntry zipEntry;
            String fileName;
            while ((zipEntry = inputZip.getNextEntry()) != null) {
                fileName = zipEntry.getName();
                if (!zipEntry.isDirectory()) {
                    new File(destFilePath).createNewFile();
                    int len;
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((len = inputZip.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } else {
                    // Drops the last character, the trailing '/' that marks a directory entry
                    // name.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File folder = new File(destFilePath + File.separator + fileName);
                    folder.mkdirs();
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "UnZipFolder error occurred " + e);
            return false;
        }
    }

    public static boolean zipFile(String srcFile, String destFile) {
        return zipFolders(Collections.singletonList(srcFile), destFile, false);
    }

    /**
     * The entry name is the parent plus the file name. For zipFolder on /a/b/logs holding x.txt,
     * the directory call has parent "b" and the child call gets "b/logs", so the entry is
     * "b/logs/x.txt"; zipFile starts with an empty parent and gives "logs/x.txt".
     */
    public static void zipFiles(File sourceFile, String parent, ZipOutputStream zipOutputStream) {
        String parentPath = TextUtils.isEmpty(parent) ? "" : parent + File.separator;
        String fullPath = parentPath + sourceFile.getName();
        if (sourceFile.isFile()) {
            Log.i(TAG, "zipFiles() list: " + sourceFile.getPath());
            ZipEntry entry = new ZipEntry(fullPath);
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                zipOutputStream.putNextEntry(entry);
                byte[] data = new byte[FILE_BUFFER_LENGTH];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                zipOutputStream.closeEntry();
            } catch (IOException e) {
                Log.e(TAG, "zipFiles() " + e.toString());
            } finally {
                FileUtils.closeStream(inputStream);
            }
        } else {
            // A null listing, for a path that is neither a readable directory nor a file, skips
            // the item without writing an entry.
            File[] files = sourceFile.listFiles();
            if (files == null) {
                return;
            }
            if (files.length <= 0) {
                // An empty directory gets its own entry ending in the separator, so it survives in
                // the archive; a non-empty directory gets none and appears only through its
                // children's paths.
                ZipEntry entry = new ZipEntry(fullPath + File.separator);
                try {
                    zipOutputStream.putNextEntry(entry);
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    Log.w(TAG, "zipFiles() " + e.toString());
                }
            }
            for (File file : files) {
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    continue;
                }
                // The child's parent is this directory, so the path grows by one directory name
                // per level.
                String newConcatPath = parentPath + parentFile.getName();
                zipFiles(file, newConcatPath, zipOutputStream);
            }
        }
    }

    public static boolean zipFolder(String srcFile, String destFile) {
        return zipFolders(Collections.singletonList(srcFile), destFile, true);
    }

    public static boolean zipFolders(List<String> srcFolders, String destFile, boolean keepStructure) {
        // FileUtils.mkdirs is given the archive path itself; when it reports false, nothing is
        // written and false is returned.
        if (!FileUtils.mkdirs(destFile)) {
            return false;
        }

        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
            for (String srcFolder : srcFolders) {
                File srcFile = new File(srcFolder);
                // Missing sources, and sources with no parent such as the file-system root, are
                // skipped without failing the whole call.
                if (!srcFile.exists()) {
                    continue;
                }

                File parentFile = srcFile.getParentFile();
                if (parentFile == null) {
                    continue;
                }

                String parent = keepStructure ? parentFile.getName() : "";
                zipFiles(srcFile, parent, zipOutputStream);
            }
            // finish writes the central directory that ends the archive; the finally block then
            // closes the stream on success and failure alike.
            zipOutputStream.finish();
        } catch (Exception e) {
            Log.e(TAG, "zipFolders() error occurred " + e.toString());
            return false;
        } finally {
            FileUtils.closeStream(zipOutputStream);
        }
        return true;
    }

}
