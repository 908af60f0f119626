/*
 * Unpacks a zip file into a folder, streaming each entry, and stops with an IOException at the
 * first entry whose path would land outside that folder.
 */
package com.kevin.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unpacks every entry of the zip into the folder, keeping the entries' paths.
     */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve "..": with folder /d, entry ../x becomes /x, which
                // neither equals /d nor starts with /d/, so unpacking stops and any entries
                // already written stay on disk.
                String base = dir.getCanonicalPath();
                String path = out.getCanonicalPath();
                // Adding the separator keeps a sibling such as /d2 from passing as inside /d.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry need not come after an entry for its folder, so parent folders are made
                // here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read stops at the end of the current entry, not at the end of the zip.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
