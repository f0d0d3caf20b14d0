/*
 * Downloads an edition's package on a background thread, stores it under the edition's persistent
 * folder and records the edition as downloaded with the content manager. get reserves the
 * edition's GUID in mInProgress, registers the caller's listener and submits download. download
 * reports progress to every listener registered for that GUID on the UI thread, and either unzips
 * a .zip package or writes it as a single file. finish releases the reservation; cancelDownload
 * and remove can release it early, and a running download that then reaches its 90% check skips
 * recording the edition. Actions announce when a download starts, when it finishes and when an
 * edition is deleted.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Downloads whole editions: fetches the edition package, unzips it into its folder and marks it downloaded. */
public class PSEditionManager {
    /**
     * States sent with progress updates: QUEUED at 0%, DOWNLOADING at 10% and 90%, COMPLETED at
     * 100%, FAILURE at 0%.
     */
    public enum PSDownloadState { QUEUED, DOWNLOADING, COMPLETED, FAILURE }

    private static final String TAG = "PSEditionManager";
    protected final IReaderManager mReaderManager;
    /**
     * Listeners keyed by edition GUID; finish does not clear them, so a listener stays registered
     * for later downloads of the same edition until removeDownloadListener drops it.
     */
    protected final HashMap<String, List<IContentManager.IContentProgressListener<IContent>>> mListeners = new HashMap<>();
    /**
     * A key's presence means the edition is reserved or downloading; its value stays null until
     * get stores the Future, so tests use containsKey rather than the value.
     */
    protected final HashMap<String, Future<?>> mInProgress = new HashMap<>();

    public PSEditionManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public synchronized boolean isInProgress(String editionGuid) {
        return editionGuid != null && mInProgress.containsKey(editionGuid);
    }

    public boolean isInProgress(PageCollection edition) {
        return edition != null && isInProgress(edition.getEditionGuid());
    }

    public synchronized boolean hasDownloadsInProgress() {
        return !mInProgress.isEmpty();
    }

    /**
     * Null arguments are ignored, and a listener already in the list (by equals) is not added
     * again, so calling get twice with one listener does not deliver each update twice.
     */
    public synchronized void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener<IContent> listener) {
        if (editionGuid == null || listener == null) return;
        List<IContentManager.IContentProgressListener<IContent>> list = mListeners.get(editionGuid);
        if (list == null) mListeners.put(editionGuid, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeDownloadListener(String editionGuid, IContentManager.IContentProgressListener<IContent> listener) {
        List<IContentManager.IContentProgressListener<IContent>> list = mListeners.get(editionGuid);
        if (list != null) list.remove(listener);
    }

    /**
     * Returns a copy so callbacks can add or remove listeners during iteration, and the iteration
     * runs outside this lock.
     */
    protected synchronized List<IContentManager.IContentProgressListener<IContent>> listeners(String guid) {
        List<IContentManager.IContentProgressListener<IContent>> list = mListeners.get(guid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The listener list is read when the posted task runs on the UI thread, so a listener added
     * before then also receives the update.
     */
    protected void progress(final String guid, final String url, final int percent, final PSDownloadState state) {
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            for (IContentManager.IContentProgressListener<IContent> l : listeners(guid)) l.progressUpdate(url, percent, state);
        });
    }

    /**
     * A call for an edition already in mInProgress only adds its listener and returns, so a second
     * caller shares the running download's updates; a null edition is ignored.
     */
    public void get(final ReaderEdition edition, IContentManager.IContentProgressListener<IContent> listener) {
        if (edition == null) return;
        final String guid = edition.getEditionGuid();
        addDownloadListener(guid, listener);
        synchronized (this) {
            if (mInProgress.containsKey(guid)) return;
            // Reserves the GUID with a null value before submitting, so a concurrent get for the
            // same edition returns instead of starting a second download.
            mInProgress.put(guid, null);
        }
        progress(guid, edition.getUrl(), 0, PSDownloadState.QUEUED);
        Future<?> future = PSThreadManager.getInstance().submit(() -> download(edition));
        synchronized (this) {
            // The Future is stored only if the key is still there: the download may have finished
            // or been cancelled since submit, and putting it back would leave the edition marked
            // in progress for good.
            if (mInProgress.containsKey(guid)) mInProgress.put(guid, future);
        }
        notifyAction(Action.ActionName.DOWNLOAD_EDITION_STARTED, edition);
    }

    protected void download(final ReaderEdition edition) {
        final String guid = edition.getEditionGuid();
        try {
            // Source preference is edition link, then PDF, then the edition URL; TextUtils.isEmpty
            // treats null and empty strings alike as missing.
            String url = !TextUtils.isEmpty(edition.getEditionLink()) ? edition.getEditionLink()
                    : !TextUtils.isEmpty(edition.getPdf()) ? edition.getPdf() : edition.getUrl();
            if (TextUtils.isEmpty(url)) throw new ContentException(ContentException.Reason.INVALID_URL, TAG);
            progress(guid, url, 10, PSDownloadState.DOWNLOADING);
            byte[] bytes = PSContentManager.download(url, new ContentOptions());
            File dir = new File(mReaderManager.getPathManager().getPersistentDirFor(guid));
            // The test covers the whole lowercased URL, query included, so a URL such as
            // a.pdf?f=.ZIP is unzipped; anything else is saved as one file named by
            // Uri_lastSegment.
            if (url.toLowerCase().contains(".zip")) {
                unzip(bytes, dir);
            } else {
                try (FileOutputStream out = new FileOutputStream(new File(dir, Uri_lastSegment(url)))) {
                    out.write(bytes);
                }
            }
            progress(guid, url, 90, PSDownloadState.DOWNLOADING);
            // A cancel or remove after the fetch has already dropped the GUID, so the edition is
            // neither marked downloaded nor stored.
            if (!isInProgress(guid)) return;
            edition.setContentDir(dir.getAbsolutePath());
            edition.setDownloaded(true);
            mReaderManager.getContentManager().insertEdition(edition, null);
            if (mReaderManager.getAutoCleaner() != null) mReaderManager.getAutoCleaner().saveEditionDownload(mReaderManager.getApplicationContext(), guid);
            // Released before the COMPLETED update, so listeners that react to it already see
            // isInProgress false and can start a new download.
            finish(guid);
            progress(guid, url, 100, PSDownloadState.COMPLETED);
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                for (IContentManager.IContentProgressListener<IContent> l : listeners(guid)) l.deliverContent(edition);
                notifyAction(Action.ActionName.DOWNLOAD_EDITION_FINISHED, edition);
            });
        } catch (Throwable e) {
            finish(guid);
            // ContentException passes through unchanged; any other IOException becomes
            // CONNECTION_ERROR; ZipException (including unzip's refused or empty entries) and
            // every other Throwable, such as a NullPointerException, become ZIP_ERROR.
            final ContentException ce = e instanceof ContentException ? (ContentException) e
                    : new ContentException(e instanceof IOException && !(e instanceof java.util.zip.ZipException)
                    ? ContentException.Reason.CONNECTION_ERROR : ContentException.Reason.ZIP_ERROR, TAG, e);
            progress(guid, edition.getUrl(), 0, PSDownloadState.FAILURE);
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                for (IContentManager.IContentProgressListener<IContent> l : listeners(guid)) l.failed(ce);
            });
        }
    }

    /**
     * Drops the query and keeps the text after the last slash: a/b/issue.pdf?v=2 gives issue.pdf,
     * and a URL ending in a slash gives edition.
     */
    private static String Uri_lastSegment(String url) {
        String path = url.split("\\?")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "edition" : name;
    }

    public static void unzip(byte[] bytes, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            byte[] buf = new byte[16384];
            boolean any = false;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // The root ends with a separator, so a sibling folder can't pass the prefix check:
                // with root /data/ed/, the entry ../ed2/x resolves to /data/ed2/x and is refused.
                if (!out.getCanonicalPath().startsWith(root)) throw new java.util.zip.ZipException("Bad entry " + entry.getName());
                any = true;
                if (entry.isDirectory()) { out.mkdirs(); continue; }
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    int n;
                    while ((n = zis.read(buf)) > 0) fos.write(buf, 0, n);
                }
            }
            // A stream that yields no entries is reported as a ZipException, which download maps
            // to ZIP_ERROR.
            if (!any) throw new java.util.zip.ZipException("Empty archive");
        }
    }

    protected synchronized void finish(String guid) {
        mInProgress.remove(guid);
    }

    /**
     * Accepts a PageCollection or a GUID string. Listeners get CANCELLED only if the edition was
     * reserved, tested by key presence because the value may still be null. These failed calls run
     * on the calling thread, not on the UI thread.
     */
    public void cancelDownload(Object content) {
        String guid = content instanceof PageCollection ? ((PageCollection) content).getEditionGuid() : content instanceof String ? (String) content : null;
        Future<?> f;
        boolean running;
        synchronized (this) {
            running = mInProgress.containsKey(guid);
            f = mInProgress.remove(guid);
        }
        // cancel(true) interrupts the worker; a download that keeps running is still stopped from
        // recording by its 90% check.
        if (f != null) f.cancel(true);
        if (!running) return;
        final ContentException ce = new ContentException(ContentException.Reason.CANCELLED, TAG);
        for (IContentManager.IContentProgressListener<IContent> l : listeners(guid)) l.failed(ce);
    }

    /** Deletes a downloaded edition's files and record; the listener gets the stored edition, else the one given. */
    public <T> void remove(PageCollection edition, IContentManager.IContentListener<T> listener) {
        remove(edition.getEditionGuid(), edition, listener);
    }

    /** Deletes a downloaded edition's files and record. */
    public <T> void remove(final String editionGuid, final IContentManager.IContentListener<T> listener) {
        remove(editionGuid, null, listener);
    }

    /**
     * Cancels any download first, so a running one skips recording at its 90% check. The listener
     * receives the first deleted edition the content manager returns, or else the fallback, which
     * is null for the GUID-only overload.
     */
    protected <T> void remove(final String editionGuid, final PageCollection fallback, final IContentManager.IContentListener<T> listener) {
        cancelDownload(editionGuid);
        mReaderManager.getContentManager().deleteEditionsByGuid(java.util.Collections.singletonList(editionGuid),
                new IContentManager.IContentListListener<List<PageCollection>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void deliverContent(List<PageCollection> content) {
                        Action action = new Action(Action.ActionName.DELETED_EDITION, TAG, Action.ActionParam.EDITION_GUID, editionGuid);
                        mReaderManager.getActionManager().notify(action);
                        if (listener != null) listener.deliverContent((T) (content != null && !content.isEmpty() ? content.get(0) : fallback));
                    }

                    @Override
                    public void failed(ContentException ex) {
                        if (listener != null) listener.failed(ex);
                    }
                });
    }

    /**
     * Builds the start and finish actions with the edition GUID, the publication id and the
     * edition object itself.
     */
    protected void notifyAction(Action.ActionName name, ReaderEdition edition) {
        Action action = new Action(name, TAG);
        action.addParam(Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
        action.addParam(Action.ActionParam.PUBLICATION_GUID, edition.getPublicationId());
        action.addParam(Action.ActionParam.EDITION, edition);
        mReaderManager.getActionManager().notify(action);
    }
}
