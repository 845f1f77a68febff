/*
 * Stand-in for the plug-in runtime's SafeZipFile: a ZipFile that refuses entries whose names climb
 * out of the folder they are unpacked into.
 */
package com.tencent.shadow.core.manager.installplugin;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SafeZipFile extends ZipFile {
    public SafeZipFile(File file) throws IOException {
        super(file);
        Enumeration<? extends ZipEntry> entries = super.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.contains("../") || name.startsWith("/")) {
                close();
                throw new IOException("unsafe zip entry: " + name);
            }
        }
    }
}
