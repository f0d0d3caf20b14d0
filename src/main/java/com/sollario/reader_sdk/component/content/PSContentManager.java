/*
 * Implements the content contract on two backends. HTTP reads go through fetch, which applies the
 * cache strategy and fills the cache manager; the in-app PSContentStore holds editions and pages
 * by type and guid. Each public request runs as a Job through async, which hands it to
 * PSThreadManager and posts the result or a ContentException to the UI thread. store() is the only
 * method that writes to the store, and it also refreshes the edition's hashes. Listing, searching
 * and deleting all start from editions(), which filters store rows by guid and download state.
 */
package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ZipContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Fetches feeds over HTTP through the disk cache and keeps editions and pages in the content store. */
@SuppressWarnings("unchecked")
public class PSContentManager implements IContentManager {
    /**
     * Second argument of every ContentException built here, alone or followed by details.
     */
    private static final String TAG = "PSContentManager";
    protected final IReaderManager mReaderManager;
    protected final PSContentStore mStore;
    /**
     * Refreshed in store(), and cleared per edition by deleteEditionsByGuid and
     * removeEditionHashesForPageType.
     */
    protected final EditionHashManager mHashManager = new EditionHashManager();
    /** Tags (urls) of the image loads not yet delivered, and those of them cancelled. */
    protected final Set<Object> mPending = new HashSet<>();
    protected final Set<Object> mCancelled = new HashSet<>();

    public PSContentManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        // The store is built from the application context, so the reader manager must be non-null
        // and already provide one when this constructor runs.
        mStore = new PSContentStore(readerManager.getApplicationContext());
    }

    public PSContentStore getStore() {
        return mStore;
    }

    /**
     * Work that async hands to PSThreadManager.submit; anything it throws is reported through the
     * listener.
     */
    protected interface Job<T> {
        T run() throws Exception;
    }

    /**
     * Submits the job to PSThreadManager, then posts to the UI thread either deliverContent with
     * the result, cast unchecked to T, or failed. Throwables other than ContentException, errors
     * included, are wrapped as CONNECTION_ERROR. With a null listener the job still runs and its
     * outcome is dropped.
     */
    protected <T, R> void async(final Job<R> job, final IContentListener<T> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final R result = job.run();
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent((T) result));
            } catch (final Throwable e) {
                final ContentException ce = e instanceof ContentException ? (ContentException) e
                        : new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e);
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.failed(ce));
            }
        });
    }

    /**
     * Wraps the list listener in a single-item listener, so list jobs share async's threading and
     * error handling; a null listener is checked here as well.
     */
    protected <T, R> void asyncList(final Job<R> job, final IContentListListener<T> listener) {
        async(job, new IContentListener<T>() {
            @Override public void deliverContent(T content) { if (listener != null) listener.deliverContent(content); }
            @Override public void failed(ContentException ex) { if (listener != null) listener.failed(ex); }
        });
    }

    /** Reads a URL, honouring the cache strategy: cache_only, prefer_cache or prefer_network. */
    public byte[] fetch(String url, ContentOptions options) throws Exception {
        // Null or empty urls fail as INVALID_URL before any cache or network access.
        if (TextUtils.isEmpty(url)) throw new ContentException(ContentException.Reason.INVALID_URL, TAG);
        ICacheManager cache = mReaderManager.getCacheManager();
        // With no options the network is tried first, and any strategy string other than the two
        // cache ones behaves like prefer_network.
        String strategy = options != null ? options.cacheStrategy : "prefer_network";
        if ("cache_only".equals(strategy) || "prefer_cache".equals(strategy)) {
            byte[] cached = cache != null ? cache.getCachedBytesFromDisk(url) : null;
            if (cached != null) return cached;
            // cache_only never touches the network: a cache miss ends here as NOT_FOUND.
            if ("cache_only".equals(strategy)) throw new ContentException(ContentException.Reason.NOT_FOUND, TAG);
        }
        try {
            byte[] bytes = download(url, options);
            // A successful download refreshes the cache entry for this url.
            if (cache != null) cache.updateCache(url, bytes);
            return bytes;
        } catch (Exception e) {
            // On a network failure a cached copy is still returned, so prefer_network falls back
            // to the cache; the download error is rethrown only when no cached copy exists.
            byte[] cached = cache != null ? cache.getCachedBytesFromDisk(url) : null;
            if (cached != null) return cached;
            throw e;
        }
    }

    public static byte[] download(String url, ContentOptions options) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connection must open within 15 s, and each read waits at most 30 s; a timeout
        // exception then reaches fetch's cache fallback.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // The request is a GET unless options ask for POST. The POST body is sent as UTF-8 JSON
        // and is empty when postBody is null.
        if (options != null && options.httpRequestMethod == ContentOptions.HTTP_POST) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                if (options.postBody != null) os.write(options.postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. Any status outside 200-299 fails, with the code and
        // url in the message: 404 as NOT_FOUND, and 500 as CONNECTION_ERROR.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new ContentException(code == HttpURLConnection.HTTP_NOT_FOUND ? ContentException.Reason.NOT_FOUND : ContentException.Reason.CONNECTION_ERROR, TAG + " HTTP " + code + " " + url);
        }
        // The connection is closed after the body is read, or on a read error.
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Copies the stream to its end in 16 KB chunks and returns everything as one array held in
     * memory; the caller closes the stream.
     */
    protected static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Override
    public void getFeed(String url, IContentListener<Feed> listener) {
        // Null options, so fetch tries the network first.
        getFeed(url, null, listener);
    }

    @Override
    public void getFeed(final String url, final ContentOptions options, IContentListener<Feed> listener) {
        async(() -> {
            // The feed is keyed by its url and its body is decoded as UTF-8. lastModified is the
            // time of this read, not a server value.
            Feed feed = new Feed();
            feed.setId(url);
            feed.setUrl(url);
            feed.setContent(new String(fetch(url, options), StandardCharsets.UTF_8));
            feed.setLastModified(System.currentTimeMillis());
            return feed;
        }, listener);
    }

    /** The reader's base config: read from the config manager's url, else from the app asset of that name; when neither exists, the config the manager holds (else defaults). */
    @Override
    public void getConfig(final String name, IContentListener<PSConfig> listener) {
        // The url is taken on the calling thread, before the job is queued.
        final String url = mReaderManager.getConfigManager() != null ? mReaderManager.getConfigManager().getConfigUrl() : null;
        async(() -> {
            byte[] json = null;
            // A set url is fetched network-first; a fetch failure fails the request, and the asset
            // is not tried.
            if (!TextUtils.isEmpty(url)) {
                ContentOptions options = new ContentOptions();
                options.cacheStrategy = "prefer_network";
                json = fetch(url, options);
            } else {
                // With no url, the asset called name is read; a missing asset leaves json null
                // instead of failing.
                try (InputStream in = mReaderManager.getApplicationContext().getAssets().open(name)) {
                    json = readAll(in);
                } catch (java.io.IOException ignored) {
                }
            }
            PSConfig held = mReaderManager.getConfigManager() != null ? mReaderManager.getConfigManager().getConfig() : null;
            // The held config wins only when nothing was read. Otherwise a read body is parsed,
            // and with no body and no held config, parseConfig(null) gives a default PSConfig.
            return json == null && held != null ? held : parseConfig(json != null ? new String(json, StandardCharsets.UTF_8) : null);
        }, listener);
    }

    /**
     * Starts from a default PSConfig and overwrites only the keys present, each defaulting to its
     * current value; for example, settings without autoHideNavBars keep the default.
     * showEditionDownloadOnRead falls back to false instead. Malformed JSON throws, and async
     * reports that as CONNECTION_ERROR.
     */
    protected PSConfig parseConfig(String json) throws org.json.JSONException {
        PSConfig config = new PSConfig();
        if (TextUtils.isEmpty(json)) return config;
        org.json.JSONObject o = new org.json.JSONObject(json);
        config.setAllowScreenshots(o.optBoolean("allowScreenshots", config.getAllowScreenshots()));
        config.setForceSinglePageMode(o.optBoolean("forceSinglePageMode", config.getForceSinglePageMode()));
        org.json.JSONObject reader = o.optJSONObject("reader");
        // Without a reader object, only the two top-level flags are applied.
        if (reader == null) return config;
        config.getReader().setShowEditionDownloadOnRead(reader.optBoolean("showEditionDownloadOnRead", false));
        org.json.JSONObject s = reader.optJSONObject("settings");
        if (s != null) {
            PSConfigGenericReaderSettings settings = config.getReader().getSettings();
            settings.setAutoHideNavBars(s.optInt("autoHideNavBars", settings.getAutoHideNavBars()));
            settings.setBroadsheet(s.optBoolean("broadsheet", settings.getBroadsheet()));
            settings.setAdvert(s.optBoolean("advert", settings.getAdvert()));
            settings.setDpsOnLaunch(s.optBoolean("dpsOnLaunch", settings.getDpsOnLaunch()));
            settings.setConsumeNavBarSpaceWhenHidden(s.optBoolean("consumeNavBarSpaceWhenHidden", settings.getConsumeNavBarSpaceWhenHidden()));
            settings.setNavbarOverlayMode(s.optBoolean("navbarOverlayMode", settings.getNavbarOverlayMode()));
        }
        return config;
    }

    @Override
    public void cacheConfigResources(Object config, com.sollario.utilities.Listeners.CompleteFailedListener listener) {
        // Nothing is downloaded; the listener is told complete on the UI thread at once.
        if (listener != null) PSThreadManager.getInstance().submitOnUiThread(listener::complete);
    }

    /** Cancels the pending loads with this tag (their url): they deliver nothing. */
    @Override
    public synchronized void cancel(Object tag) {
        // Repeated cancels of one tag leave a single entry, which delivers removes.
        if (tag != null && mPending.contains(tag)) mCancelled.add(tag);
    }

    /** Notes a load of this url pending; a cancel made before it was asked for does not touch it. */
    public synchronized void pending(Object tag) {
        mPending.add(tag);
        // Clears a cancel left from an earlier load of the same url.
        mCancelled.remove(tag);
    }

    /** Ends the url's pending load: false when it was cancelled meanwhile, so it delivers nothing. */
    public synchronized boolean delivers(Object tag) {
        // pending(u), cancel(u), delivers(u) gives false, while pending(u), delivers(u) gives
        // true. Both leave u in neither set.
        mPending.remove(tag);
        return !mCancelled.remove(tag);
    }

    @Override
    public <T> void getEdition(String editionGuid, IContentListener<T> listener) {
        // The cast picks the ContentOptions overload, which does not use its options.
        getEdition(editionGuid, (ContentOptions) null, listener);
    }

    @Override
    public <T> void getEdition(String editionGuid, String pageType, IContentListener<T> listener) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        getEdition(editionGuid, options, listener);
    }

    @Override
    public <T> void getEdition(final String editionGuid, ContentOptions options, IContentListener<T> listener) {
        async(() -> {
            // Looks up only the store, with nothing fetched here; a missing edition fails as
            // INVALID_EDITION.
            Object edition = mStore.get(PSContentStore.TYPE_EDITION, editionGuid);
            if (edition == null) throw new ContentException(ContentException.Reason.INVALID_EDITION, TAG + " " + editionGuid);
            return edition;
        }, listener);
    }

    /** Returns the stored copy of an edition, or parses it from its JSON url and stores it. */
    @Override
    public <T> void getEdition(final ReaderEdition edition, final ContentOptions options, IContentListener<T> listener) {
        async(() -> {
            Object stored = mStore.get(PSContentStore.TYPE_EDITION, edition.getEditionGuid());
            // A stored collection with at least one page is returned as is. A stored copy without
            // pages is refetched, or the given edition is stored in its place.
            if (stored instanceof PageCollection && ((PageCollection) stored).getPages() != null && !((PageCollection) stored).getPages().isEmpty()) return stored;
            // Fetching needs both an edition url and a parser manager; otherwise the given edition
            // is stored and returned as received.
            if (!TextUtils.isEmpty(edition.getUrl()) && mReaderManager.getParserManager() != null) {
                String json = new String(fetch(edition.getUrl(), options), StandardCharsets.UTF_8);
                // The template edition parser is used for every url here. A result that is not a
                // PageCollection falls through to storing the given edition.
                Object parsed = mReaderManager.getParserManager().parse(mReaderManager.getParserManager().getTemplateEditionParser(), json, null);
                if (parsed instanceof PageCollection) {
                    PageCollection collection = (PageCollection) parsed;
                    // Missing ids are filled from the requested edition, so the parsed copy is
                    // stored under the guid it will be looked up by.
                    if (collection.getEditionGuid() == null) collection.setEditionGuid(edition.getEditionGuid());
                    if (collection.getId() == null) collection.setId(edition.getEditionGuid());
                    store(collection);
                    return collection;
                }
            }
            store(edition);
            return edition;
        }, listener);
    }

    protected void store(PageCollection edition) {
        // The key is the edition guid, else the id; it is also the edition column of every page
        // row.
        String guid = edition.getEditionGuid() != null ? edition.getEditionGuid() : edition.getId();
        // Only a ReaderEdition can be marked downloaded; other collections are stored as not
        // downloaded.
        boolean downloaded = edition instanceof ReaderEdition && ((ReaderEdition) edition).isDownloaded();
        mStore.put(PSContentStore.TYPE_EDITION, guid, guid, downloaded, edition);
        if (edition.getPages() != null) {
            for (BaseReaderPage page : edition.getPages()) {
                if (page.getEditionGuid() == null) page.setEditionGuid(guid);
                // Pages without an id are keyed by edition and number: guid abc, page 3 gives
                // abc_3.
                String pageId = page.getId() != null ? page.getId() : guid + "_" + page.getPageNum();
                mStore.put(PSContentStore.TYPE_PAGE, pageId, guid, page.isDownloaded(), page);
            }
        }
        // Hashes are refreshed after the rows are written.
        mHashManager.updateHash(guid, null, edition);
    }

    @Override
    public void insertEdition(final PageCollection edition, IContentListener<PageCollection> listener) {
        async(() -> {
            store(edition);
            return edition;
        }, listener);
    }

    /** Stores the edition with the given pages unless it is stored already with pages; delivers the stored edition. */
    public <T> void insertEditionIfNeeded(final PageCollection edition, final List<? extends BaseReaderPage> pages, final String pageType, IContentListener<T> listener) {
        async(() -> {
            String guid = edition.getEditionGuid() != null ? edition.getEditionGuid() : edition.getId();
            // A non-collection stored under this guid makes the cast throw, which is reported as
            // CONNECTION_ERROR.
            PageCollection existing = (PageCollection) mStore.get(PSContentStore.TYPE_EDITION, guid);
            if (existing != null && existing.getPages() != null && !existing.getPages().isEmpty()) return existing;
            // The pages are copied into a new list, so later changes to the caller's list don't
            // reach the stored edition.
            if (pages != null) edition.setPages(new ArrayList<BaseReaderPage>(pages));
            if (pageType != null) edition.setPageType(pageType);
            store(edition);
            return edition;
        }, listener);
    }

    /**
     * Seeded with the current time and incremented per zip, so each temp file name in this process
     * is distinct: seed 1000 gives 1001.zip, then 1002.zip.
     */
    protected final java.util.concurrent.atomic.AtomicLong mZipIds = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis());

    @Override
    public void getZip(final String url, final ContentOptions options, final IContentProgressListener<ZipContent> listener) {
        async(() -> {
            // The whole zip is read into memory through fetch, so the cache strategy applies, then
            // written as <id>.zip under the zips temp dir.
            byte[] bytes = fetch(url, options);
            long id = mZipIds.incrementAndGet();
            java.io.File file = new java.io.File(mReaderManager.getPathManager().getTempDirFor("zips") + id + ".zip");
            java.nio.file.Files.write(file.toPath(), bytes);
            ZipContent zip = new ZipContent();
            zip.setId(String.valueOf(id));
            zip.setUrl(url);
            zip.setZipPath(file.getAbsolutePath());
            // Without requestedPath only the temp location is set; contentDir and fullPath stay
            // unset.
            if (options != null && options.requestedPath != null) {
                zip.setContentDir(options.requestedPath);
                zip.setFullPath(new java.io.File(options.requestedPath, zip.getFileName()).getAbsolutePath());
            }
            // A single progress report at 100 with COMPLETED, posted before the job returns and
            // the result is posted.
            if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.progressUpdate(url, 100, com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState.COMPLETED));
            return zip;
        }, listener);
    }

    @Override
    public void deleteTempZip(final long id, IContentListener<Boolean> listener) {
        // Delivers File.delete's result, which is false when no such temp file exists or it can't
        // be removed.
        async(() -> new java.io.File(mReaderManager.getPathManager().getTempDirFor("zips") + id + ".zip").delete(), listener);
    }

    @Override
    public <T> void getBytesFromUrl(final String url, final ContentOptions options, IContentListener<T> listener) {
        async(() -> {
            ByteContent content = new ByteContent();
            content.setId(url);
            content.setUrl(url);
            // The body stays on the content object even when it is also written to disk.
            content.setContent(fetch(url, options));
            if (options != null && options.requestedPath != null) {
                java.io.File file = new java.io.File(options.requestedPath, content.getFileName());
                // Missing directories are created first, and an existing file is overwritten.
                file.getParentFile().mkdirs();
                java.nio.file.Files.write(file.toPath(), content.getBytes());
                content.setContentDir(options.requestedPath);
            }
            // lastModified is the time of this read.
            content.setLastModified(System.currentTimeMillis());
            return content;
        }, listener);
    }

    @Override
    public void updateEdition(PageCollection edition, IContentListener<PageCollection> listener) {
        // Same as insertEdition: the edition is written again through store().
        insertEdition(edition, listener);
    }

    /**
     * Reads all edition rows, or only downloaded ones. A null guid list keeps every row; otherwise
     * a row matches on its edition guid or its id. Rows are cast to PageCollection.
     */
    protected List<PageCollection> editions(List<String> guids, boolean downloadedOnly) {
        List<PageCollection> list = new ArrayList<>();
        List<Object> rows = downloadedOnly ? mStore.getDownloaded(PSContentStore.TYPE_EDITION) : mStore.getAll(PSContentStore.TYPE_EDITION);
        for (Object o : rows) {
            PageCollection pc = (PageCollection) o;
            if (guids == null || guids.contains(pc.getEditionGuid()) || guids.contains(pc.getId())) list.add(pc);
        }
        return list;
    }

    @Override
    public <T> void getEditionListFromDb(final boolean downloadedOnly, IContentListListener<T> listener) {
        asyncList(() -> editions(null, downloadedOnly), listener);
    }

    @Override
    public <T> void getEditionListFromDb(List<String> editionGuids, IContentListListener<T> listener) {
        // Passes an explicit false, so this path never consults a downloaded flag in options.
        getEditionListFromDb(editionGuids, false, listener, null);
    }

    @Override
    public <T> void getEditionListFromDb(List<String> editionGuids, ContentOptions options, IContentListListener<T> listener) {
        // A null Boolean defers the downloaded filter to options.downloaded.
        getEditionListFromDb(editionGuids, null, listener, options);
    }

    @Override
    public <T> void getEditionListFromDb(final List<String> editionGuids, final Boolean downloadedOnly, IContentListListener<T> listener, ContentOptions options) {
        // For example, downloadedOnly null with options.downloaded true lists downloaded editions
        // only, and no options lists all.
        final boolean onlyDownloaded = downloadedOnly != null ? downloadedOnly : options != null && options.downloaded;
        final String pageType = options != null ? options.pageType : null;
        asyncList(() -> {
            List<PageCollection> list = editions(editionGuids, onlyDownloaded);
            // An exact page type match; editions with no page type are dropped when one is asked
            // for.
            if (pageType != null) list.removeIf(pc -> !pageType.equals(pc.getPageType()));
            return list;
        }, listener);
    }

    @Override
    public <T> void getFirstPageList(final List<String> editionGuids, ContentOptions options, IContentListListener<T> listener) {
        // Takes each matching edition's first page. Editions without pages add nothing, and
        // options are not used.
        asyncList(() -> {
            List<BaseReaderPage> pages = new ArrayList<>();
            for (PageCollection pc : editions(editionGuids, false)) {
                if (pc.getPages() != null && !pc.getPages().isEmpty()) pages.add(pc.getPages().get(0));
            }
            return pages;
        }, listener);
    }

    @Override
    public <T> void getPageFromDb(final String editionGuid, final String pageGuid, IContentListener<T> listener) {
        async(() -> {
            // The page table is tried first, then the edition's own page list, so a page held only
            // inside a stored edition is still found.
            Object page = mStore.get(PSContentStore.TYPE_PAGE, pageGuid);
            if (page == null) {
                Object edition = mStore.get(PSContentStore.TYPE_EDITION, editionGuid);
                if (edition instanceof PageCollection) page = ((PageCollection) edition).getPageById(pageGuid);
            }
            if (page == null) throw new ContentException(ContentException.Reason.INVALID_PAGES, TAG + " " + pageGuid);
            return page;
        }, listener);
    }

    @Override
    public <T> void getPageListFromDb(final String editionGuid, final ContentOptions options, IContentListListener<T> listener) {
        asyncList(() -> {
            List<BaseReaderPage> pages = new ArrayList<>();
            // Bookmarks short-circuit: editionGuid and pageType are ignored, and every bookmark
            // row is returned.
            if (options != null && options.bookmarked) {
                for (Object o : mStore.getAll(PSContentStore.TYPE_BOOKMARK)) pages.add((BaseReaderPage) o);
                return pages;
            }
            // An empty guid lists the pages of all editions; the page type filter then applies as
            // an exact match.
            List<Object> rows = TextUtils.isEmpty(editionGuid) ? mStore.getAll(PSContentStore.TYPE_PAGE) : mStore.getForEdition(PSContentStore.TYPE_PAGE, editionGuid);
            for (Object o : rows) {
                BaseReaderPage page = (BaseReaderPage) o;
                if (options == null || options.pageType == null || options.pageType.equals(page.getPageType())) pages.add(page);
            }
            return pages;
        }, listener);
    }

    @Override
    public <T> void getPublication(final ContentOptions options, IContentListener<T> listener) {
        async(() -> {
            ReaderPublication publication = new ReaderPublication();
            // uniqueId takes priority over publicationId; with neither, editions of every
            // publication are listed.
            String pubId = options != null ? (options.uniqueId != null ? options.uniqueId : options.publicationId) : null;
            publication.setId(pubId);
            publication.setPublicationId(pubId);
            // The network listing is skipped when only downloaded editions are wanted. Its failure
            // is swallowed, so stored editions are still delivered.
            if (pubId != null && (options == null || !options.downloaded)) {
                try {
                    storeListedEditions(pubId, options);
                } catch (Exception ignored) {
                }
            }
            // Only ReaderEditions of this publication are kept. options.date is a prefix of the
            // edition date, so a shorter value matches a wider range.
            for (PageCollection pc : editions(null, options != null && options.downloaded)) {
                if (pc instanceof ReaderEdition && (pubId == null || pubId.equals(pc.getPublicationId()))
                        && (options == null || options.date == null || (pc.getDate() != null && pc.getDate().startsWith(options.date)))) {
                    publication.getEditions().add((ReaderEdition) pc);
                }
            }
            // Sorted by ReaderEdition's natural order, reversed.
            publication.getEditions().sort(java.util.Collections.reverseOrder());
            return publication;
        }, listener);
    }

    /** Reads the publication's newest editions (urls_sdk_listEditions) and stores those not stored yet as replica editions. */
    protected void storeListedEditions(String pubId, ContentOptions options) throws Exception {
        // The url comes from a string resource whose placeholders are filled in: the publication
        // guid, the edition count (options.count when above 0, else 30) and the current time as
        // cache buster.
        String url = mReaderManager.getApplicationContext().getString(com.sollario.reader_sdk.R.string.urls_sdk_listEditions)
                .replace("{{{publicationGuid}}}", pubId)
                .replace("{{{editionCount}}}", String.valueOf(options != null && options.count > 0 ? options.count : 30))
                .replace("{{{cacheBuster}}}", String.valueOf(System.currentTimeMillis()));
        // Fetched with the caller's options, so their cache strategy applies; a body without an
        // editions array stores nothing.
        org.json.JSONArray list = new org.json.JSONObject(new String(fetch(url, options), StandardCharsets.UTF_8)).optJSONArray("editions");
        for (int i = 0; list != null && i < list.length(); i++) {
            org.json.JSONObject o = list.getJSONObject(i);
            // A listed entry without a guid throws and ends the loop; editions stored before it
            // remain.
            String guid = o.getString("guid");
            // Already stored editions are left as they are, not refreshed from the listing.
            if (mStore.get(PSContentStore.TYPE_EDITION, guid) != null) continue;
            ReaderEdition edition = new ReaderEdition(guid);
            edition.setEditionGuid(guid);
            edition.setEditionType(ReaderEdition.EditionType.REPLICA);
            edition.setPublicationId(o.optString("publicationGuid", pubId));
            edition.setName(o.optString("name"));
            edition.setDate(o.optString("date"));
            edition.setImage(o.optString("thumbnailUrl", null));
            edition.setEditionLink(o.optString("downloadUrl", null));
            org.json.JSONArray pages = o.optJSONArray("pages");
            for (int p = 0; pages != null && p < pages.length(); p++) {
                org.json.JSONObject po = pages.getJSONObject(p);
                // Page ids join guid and number: guid abc, page 4 gives abc-p4. A missing number
                // falls back to the position plus one.
                com.sollario.reader_sdk.component.object.content.ReaderPage page = new com.sollario.reader_sdk.component.object.content.ReaderPage(guid + "-p" + po.optInt("number", p + 1));
                page.setPageId(page.getId());
                page.setPageNum(po.optInt("number", p + 1));
                page.setName(po.optString("name"));
                page.setDisplayName(String.valueOf(page.getPageNum()));
                // The thumbnail comes from the endpoint manager for this page id, while url takes
                // the listing's imageUrl.
                page.setThumbnailUrl(mReaderManager.getEndpointManager().getPageJpgEndpoint(page.getPageId(), page.getLastModified()).toString());
                page.setUrl(po.optString("imageUrl", null));
                page.setEditionGuid(guid);
                page.setPublicationId(edition.getPublicationId());
                edition.getPages().add(page);
            }
            // Each new edition is written through store() as soon as it is built, pages and hashes
            // included.
            store(edition);
        }
    }

    /** Searches the stored template articles of one edition (or all) for the query text. */
    @Override
    public <T> void getSearchResults(final String query, final String editionGuid, final boolean allEditions, IContentListListener<T> listener) {
        asyncList(() -> {
            List<SearchResult> results = new ArrayList<>();
            // Matching is case-insensitive under the root locale; a null or empty query yields no
            // results.
            String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
            // allEditions or a null guid searches every stored edition.
            for (PageCollection pc : editions(allEditions || editionGuid == null ? null : java.util.Collections.singletonList(editionGuid), false)) {
                for (BaseReaderPage page : pc.getPages()) {
                    // Only template pages carry articles to search; other pages are skipped.
                    if (!(page instanceof TemplatePage)) continue;
                    for (TemplateArticle article : ((TemplatePage) page).getFullArticles()) {
                        // Headline and body are joined by a space, so a query can span the end of
                        // the headline and the start of the body.
                        String text = (article.getHeadline() + " " + article.getBody()).toLowerCase(Locale.ROOT);
                        if (!q.isEmpty() && text.contains(q)) {
                            SearchResult r = new SearchResult();
                            r.setId(article.getArticleGuid());
                            r.setEditionGuid(pc.getEditionGuid());
                            r.setPublicationId(pc.getPublicationId());
                            r.setTitle(article.getHeadline());
                            r.setPageNum(page.getPageNum());
                            r.setDate(pc.getDate());
                            results.add(r);
                        }
                    }
                }
            }
            return results;
        }, listener);
    }

    @Override
    public <T> void getTemplateArticlesFromDb(final List<String> articleGuids, ContentOptions options, IContentListListener<T> listener) {
        asyncList(() -> {
            List<TemplateArticle> list = new ArrayList<>();
            for (PageCollection pc : editions(null, false)) {
                if (!(pc instanceof TemplateEdition)) continue;
                // Scans the article maps of every stored template edition. A null guid list
                // returns all their articles, and options are not used.
                for (TemplateArticle a : ((TemplateEdition) pc).getArticleMap().values()) {
                    if (articleGuids == null || articleGuids.contains(a.getArticleGuid())) list.add(a);
                }
            }
            return list;
        }, listener);
    }

    @Override
    public <T> void getTemplatePulloutsFromDb(final String editionGuid, ContentOptions options, IContentListListener<T> listener) {
        asyncList(() -> {
            Object e = mStore.get(PSContentStore.TYPE_EDITION, editionGuid);
            // A missing or non-template edition gives an empty list; otherwise this returns a copy
            // of its pullouts.
            return e instanceof TemplateEdition ? new ArrayList<>(((TemplateEdition) e).getTemplatePullouts()) : new ArrayList<>();
        }, listener);
    }

    @Override
    public <T> void getTemplateSectionsFromDb(final String editionGuid, ContentOptions options, IContentListListener<T> listener) {
        asyncList(() -> {
            Object e = mStore.get(PSContentStore.TYPE_EDITION, editionGuid);
            // As with pullouts, but for the edition's sections.
            return e instanceof TemplateEdition ? new ArrayList<>(((TemplateEdition) e).getTemplateSections()) : new ArrayList<>();
        }, listener);
    }

    @Override
    public <T> void deleteAllEditions(IContentListListener<T> listener, ContentOptions options) {
        asyncList(() -> {
            // The list is taken before the wipe so it can be delivered as what was removed; each
            // edition's persistent files are deleted first.
            List<PageCollection> all = editions(null, false);
            for (PageCollection pc : all) deleteFiles(pc);
            mStore.deleteAll();
            return all;
        }, listener);
    }

    @Override
    public <T> void deleteCachedEditions(IContentListListener<T> listener) {
        asyncList(() -> {
            List<PageCollection> removed = new ArrayList<>();
            for (PageCollection pc : editions(null, false)) {
                // Keeps only downloaded ReaderEditions; every other collection has its store rows
                // removed.
                if (!(pc instanceof ReaderEdition) || !((ReaderEdition) pc).isDownloaded()) {
                    mStore.deleteEdition(pc.getEditionGuid());
                    removed.add(pc);
                }
            }
            return removed;
        }, listener);
    }

    @Override
    public <T> void deleteEditionsByGuid(final List<String> editionGuids, IContentListListener<T> listener) {
        asyncList(() -> {
            // The delivered list holds only editions found in the store, but rows and hashes are
            // removed for every guid given.
            List<PageCollection> removed = editions(editionGuids, false);
            for (PageCollection pc : removed) deleteFiles(pc);
            for (String guid : editionGuids) {
                mStore.deleteEdition(guid);
                mHashManager.removeHashesForEdition(guid);
            }
            return removed;
        }, listener);
    }

    @Override
    public <T> void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<T> listener, ContentOptions options) {
        deleteEditionsByGuid(editionGuids, listener);
    }

    protected void deleteFiles(PageCollection pc) {
        // Skipped with no path manager or no edition guid; otherwise the edition's persistent
        // directory is removed recursively.
        if (mReaderManager.getPathManager() == null || pc.getEditionGuid() == null) return;
        com.sollario.reader_sdk.component.content.PSPathManager.deleteRecursive(new java.io.File(mReaderManager.getPathManager().getPersistentDirFor(pc.getEditionGuid())));
    }

    @Override
    public void removeEditionHashesForPageType(String editionGuid) {
        // Drops every hash of the edition; no page type is involved.
        mHashManager.removeHashesForEdition(editionGuid);
    }
}
