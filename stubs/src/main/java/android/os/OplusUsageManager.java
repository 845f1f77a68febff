/*
 * Stand-in for the vendor framework's android.os.OplusUsageManager (the usage service's privileged
 * file access): copies a file, and writes bytes into a file at an offset.
 */
package android.os;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OplusUsageManager {
    private static final OplusUsageManager INSTANCE = new OplusUsageManager();

    public static OplusUsageManager getOplusUsageManager() {
        return INSTANCE;
    }

    /**
     * Copies fileOld to fileNew (replacing it), deleting fileOld afterwards when delSrcFile.
     */
    public boolean readEntireOplusFile(String fileOld, String fileNew, boolean delSrcFile) throws IOException {
        Files.copy(new File(fileOld).toPath(), new File(fileNew).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return !delSrcFile || new File(fileOld).delete();
    }

    /**
     * Writes length bytes of contents at offset into filePath; a missing file is created only when
     * needCreateFile.
     */
    public boolean saveOplusFile(int fileId, String filePath, int offset, boolean needCreateFile,
            int length, byte[] contents) throws IOException {
        File file = new File(filePath);
        if (!file.exists() && !needCreateFile) {
            return false;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            out.write(contents, 0, length);
        }
        return true;
    }
}
