/*
 * Caches bytes as files named by the hex MD5 of their URL, in a cache subfolder of either the
 * temporary or the persistent folder from the path manager. The methods that take only a URL
 * always use the temporary folder, while CachedObject methods may name any folder. Reads return
 * null when the file is missing or unreadable. getCachedObjectByUrl checks the disk on a
 * background thread and answers the listener on the UI thread.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Keeps fetched bytes on disk under the MD5 of their URL. */
public class PSCacheManager implements ICacheManager {
    protected final IReaderManager mReaderManager;

    public PSCacheManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    protected File dir(boolean temporary) {
        // The folder is resolved on each call, and dirFor creates it if it is missing.
        return new File(temporary ? mReaderManager.getPathManager().getTempDirFor("cache") : mReaderManager.getPathManager().getPersistentDirFor("cache"));
    }

    @Override
    public String getHashedName(String url) {
        try {
            // A null URL is hashed as the empty string, so it shares one file name.
            byte[] digest = MessageDigest.getInstance("MD5").digest((url == null ? "" : url).getBytes("UTF-8"));
            // BigInteger drops leading zeros, and %032x restores them. A digest starting with byte
            // 00 would otherwise print only 30 hex digits instead of 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If hashing fails, the decimal hashCode is used instead, and a null URL becomes "0".
            return String.valueOf(url == null ? 0 : url.hashCode());
        }
    }

    protected static byte[] read(File f) {
        try {
            // Null covers both a path that is not a regular file and a read error.
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] getCachedBytesFromDisk(String url) {
        return getCachedBytesFromDisk(getHashedName(url), true);
    }

    @Override
    public byte[] getCachedBytesFromDisk(String key, boolean temporary) {
        return read(new File(dir(temporary), key));
    }

    @Override
    public byte[] getCachedBytesFromDisk(CachedObject cachedObject) {
        if (cachedObject == null) return null;
        // With no dirPath, the file is looked up in the temporary cache folder.
        File f = cachedObject.dirPath != null ? new File(cachedObject.dirPath, cachedObject.filename) : new File(dir(true), cachedObject.filename);
        return read(f);
    }

    @Override
    public void updateCache(String url, byte[] bytes) {
        write(new File(dir(true), getHashedName(url)), bytes);
    }

    @Override
    public void updateCache(CachedObject cachedObject, String dirPath, String filename, byte[] bytes) {
        if (cachedObject == null) return;
        // The fields are set even when bytes is null, which records a file already on disk without
        // rewriting it.
        cachedObject.dirPath = dirPath;
        cachedObject.filename = filename;
        cachedObject.updated = System.currentTimeMillis();
        if (bytes != null) write(new File(dirPath != null ? new File(dirPath) : dir(true), filename), bytes);
    }

    @Override
    public void updateCache(CachedObject cachedObject, String dirPath, byte[] bytes) {
        if (cachedObject == null) return;
        // When the object has no file name, the MD5 name of its URL is used, which matches the
        // name used by the URL-only methods.
        updateCache(cachedObject, dirPath, cachedObject.filename != null ? cachedObject.filename : getHashedName(cachedObject.url), bytes);
    }

    protected static void write(File f, byte[] bytes) {
        if (bytes == null) return;
        // Parent folders are created first, so a new dirPath works without any setup.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void getCachedObjectByUrl(final String url, final CacheDaoListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            // A null URL is reported to failure with INVALID_URL, and the listener must not be
            // null.
            if (url == null) {
                PSThreadManager.getInstance().submitOnUiThread(() -> listener.failure(null, new com.sollario.reader_sdk.component.object.content.ContentException(com.sollario.reader_sdk.component.object.content.ContentException.Reason.INVALID_URL, "PSCacheManager")));
                return;
            }
            File f = new File(dir(true), getHashedName(url));
            CachedObject cached = null;
            // When no file exists, success is still called, with null.
            if (f.isFile()) {
                cached = new CachedObject();
                cached.url = url;
                cached.hashedUrl = getHashedName(url);
                cached.filename = cached.hashedUrl;
                cached.dirPath = f.getParent();
                // updated is left at 0 because only updateCache sets it.
                cached.setIsFromCache(true);
            }
            final CachedObject result = cached;
            PSThreadManager.getInstance().submitOnUiThread(() -> listener.success(result));
        });
    }
}
