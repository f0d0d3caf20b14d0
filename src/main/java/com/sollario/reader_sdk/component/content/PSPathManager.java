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
    public File getTempDirFor(String name) {
        File dir = new File(new File(context().getCacheDir(), "ps_reader"), name == null ? "" : name);
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getPersistentDirFor(String name) {
        File dir = new File(new File(context().getFilesDir(), "editions"), name == null ? "" : name);
        dir.mkdirs();
        return dir;
    }

    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursive(child);
        file.delete();
    }
}
