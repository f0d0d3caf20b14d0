/*
 * Extracts a zip archive into a folder with java.util.zip.ZipFile, one entry at a time. Before
 * anything is written, each entry's target is canonicalized and checked against the canonical
 * destination. Directories are created as needed, and file entries are streamed through one buffer
 * shared by the whole loop.
 */
package com.evrerel.android.commons.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Unpacks every entry under destDir, keeping the entry paths. Entries that would land outside
     * destDir are refused.
     */
    public static void extract(File zipFile, File destDir) throws IOException {
        // The trailing separator makes the prefix test exact: with destDir /data/out, the path
        // /data/output/x does not pass.
        String destPrefix = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." segments and links, so an entry named ../x is
                // rejected here and the whole extraction stops.
                if (!target.getCanonicalPath().startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // An existing directory is accepted; if a new one cannot be made, the
                    // extraction aborts.
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // Parent folders are made here because an archive may list a file before its
                // folder entry, or with no folder entry at all.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                // FileOutputStream truncates, so an existing file at the target is overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
