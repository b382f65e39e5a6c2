/*
 * Walks the zip entries in order: a directory entry becomes a folder, and any other entry is
 * written to a file under targetDir through one shared 8 KB buffer. Opening that file with
 * FileOutputStream truncates an existing copy, which is how files already there get overwritten.
 */
package selfie.celeb.epic.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream (the learning.zip asset) into a folder, overwriting files already there. The
 * stream is closed when done.
 */
public class ZipManager {
    public static void unzip(InputStream in, String targetDir, long totalSize) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can arrive before any entry for its folder, so the parent folders
                // are created for each file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // the next getNextEntry continues from there.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
