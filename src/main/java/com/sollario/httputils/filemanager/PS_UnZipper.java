/*
 * unzip resolves the zip path, makes sure the destination directory exists, and streams each entry
 * into it, refusing any entry whose path would land outside. Files are reported one by one through
 * filedUnzipped; directories are not. unzipCompleted then gives the folder guid, the destination's
 * absolute path and whether any entry was corrupt. Any other exception ends the run through
 * unzipFailed. The listener may be null.
 */
package com.sollario.httputils.filemanager;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Extracts a downloaded zip (fileName inside zipDir, or an absolute path) into destinationDir and
 * reports each file and the end through a PS_UnZipListener. The zip's name is its folder guid.
 */
public class PS_UnZipper {

    public interface PS_UnZipListener {
        void filedUnzipped(Uri uri, String fileGuid, boolean isCorrupt);

        void unzipCompleted(String folderGuid, String contentDir, boolean isCorrupt);

        void unzipFailed(String folderGuid, Exception exception);
    }

    protected final String mFileName;
    protected final String mZipDir;
    protected final String mDestinationDir;
    protected final PS_UnZipListener mListener;

    public PS_UnZipper(String fileName, String zipDir, String destinationDir, PS_UnZipListener listener) {
        mFileName = fileName;
        mZipDir = zipDir;
        mDestinationDir = destinationDir;
        mListener = listener;
    }

    protected static File toFile(String path) {
        Uri uri = Uri.parse(path);
        return new File("file".equals(uri.getScheme()) ? uri.getPath() : path);
    }

    public boolean unzip() {
        // A relative fileName is taken inside zipDir, or relative to the working directory when
        // zipDir is null.
        File zipFile = new File(mFileName);
        if (!zipFile.isAbsolute() && mZipDir != null) {
            zipFile = new File(toFile(mZipDir), mFileName);
        }
        // E.g. "edition.zip" gives "edition"; every ".zip" in the name is removed, not only the
        // ending.
        String folderGuid = zipFile.getName().replace(".zip", "");
        File destination = toFile(mDestinationDir);
        boolean corrupt = false;
        try {
            // The trailing separator stops a sibling such as /out2 from passing the prefix check
            // meant for /out.
            String destinationPath = destination.getCanonicalPath() + File.separator;
            if (!destination.isDirectory() && !destination.mkdirs()) {
                throw new IOException("Can't create " + destination);
            }
            try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(destination, entry.getName());
                    // E.g. an entry named "../x" fails this check; the run then ends through
                    // unzipFailed, and files already written stay in place.
                    if (!out.getCanonicalPath().startsWith(destinationPath)) {
                        throw new ZipException("Entry outside the target dir: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Needed because a zip may list a file before its directory entry, or without
                    // one.
                    File parent = out.getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    boolean entryCorrupt = false;
                    // A ZipException here marks this entry and the whole result corrupt, but
                    // extraction continues and the file written so far is still reported. Other
                    // IOExceptions end the run.
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zip, os, buffer);
                    } catch (ZipException e) {
                        entryCorrupt = true;
                        corrupt = true;
                    }
                    if (mListener != null) {
                        mListener.filedUnzipped(Uri.fromFile(out), entry.getName(), entryCorrupt);
                    }
                }
            }
            if (mListener != null) {
                mListener.unzipCompleted(folderGuid, destination.getAbsolutePath(), corrupt);
            }
            return !corrupt;
        } catch (Exception e) {
            if (mListener != null) {
                mListener.unzipFailed(folderGuid, e);
            }
            return false;
        }
    }

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so each call copies one
     * entry.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
