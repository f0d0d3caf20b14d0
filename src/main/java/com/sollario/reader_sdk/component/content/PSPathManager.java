/*
 * Resolves folders under the cache dir's ps_reader and the files dir's editions, using the reader
 * manager's application context. Both go through dirFor, which creates the folder and returns its
 * path ending in a separator.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;

import com.sollario.reader_sdk.IReaderManager;

import java.io.File;

/** Temporary content lives under the cache dir, downloaded editions under files/editions. */
public class PSPathManager implements IPathManager {
    protected final IReaderManager mReaderManager;

    public PSPathManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    protected Context context() {
        return mReaderManager.getApplicationContext();
    }

    @Override
    public String getTempDirFor(String... names) {
        return dirFor(new File(context().getCacheDir(), "ps_reader"), names);
    }

    @Override
    public String getPersistentDirFor(String... names) {
        return dirFor(new File(context().getFilesDir(), "editions"), names);
    }

    /** The folder for the names under root, one level per non-empty name; created if missing. */
    protected static String dirFor(File root, String... names) {
        File dir = root;
        // Null or empty names are skipped, so ("cache", "", null, "x") gives root/cache/x/.
        if (names != null) for (String name : names) if (name != null && !name.isEmpty()) dir = new File(dir, name);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        // Children are deleted first because File.delete cannot remove a non-empty folder.
        // listFiles returns null for a plain file.
        if (children != null) for (File child : children) deleteRecursive(child);
        file.delete();
    }
}
