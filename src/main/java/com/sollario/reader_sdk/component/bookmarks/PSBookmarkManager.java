/*
 * Stores bookmarked pages in a PSContentStore and reports changes to the reader. Each write runs
 * as a PSThreadManager background task that sets the page's bookmark flag and updates the store,
 * then moves to the UI thread, where done sends an action when notify is set and hands the page to
 * the listener. A page without an id is keyed by edition guid and page number, and reads such as
 * isBookmarked query the store directly on the calling thread.
 */
package com.sollario.reader_sdk.component.bookmarks;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentStore;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.ArrayList;
import java.util.List;

/** Keeps bookmarked pages in the content store (type "bookmark", keyed by page id). */
@SuppressWarnings("unchecked")
public class PSBookmarkManager implements IBookmarkManager {
    private static final String TAG = "PSBookmarkManager";
    protected final IReaderManager mReaderManager;
    protected PSContentStore mStore;

    public PSBookmarkManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    protected PSContentStore store() {
        // Created on first use from the reader manager's application context and reused
        // afterwards.
        if (mStore == null) mStore = new PSContentStore(mReaderManager.getApplicationContext());
        return mStore;
    }

    protected static String key(BaseReaderPage page) {
        // A page without an id, edition guid abc and page number 4 gets the key abc_4.
        return page.getId() != null ? page.getId() : page.getEditionGuid() + "_" + page.getPageNum();
    }

    /**
     * The action carries the page, its id, whether it is now bookmarked, and the edition and
     * publication guids when an edition is given.
     */
    protected Action buildBookmarkAction(PageCollection edition, BaseReaderPage page, boolean isAdding, Action.ActionName actionName) {
        Action action = new Action(actionName, TAG);
        action.addParam(Action.ActionParam.PAGE, page);
        action.addParam(Action.ActionParam.PAGE_GUID, page.getId());
        action.addParam(Action.ActionParam.IS_BOOKMARKED, isAdding);
        if (edition != null) {
            action.addParam(Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
            action.addParam(Action.ActionParam.PUBLICATION_GUID, edition.getPublicationId());
        }
        return action;
    }

    protected void done(final BaseReaderPage page, final PageCollection edition, final boolean added, boolean notify, final IContentManager.IContentListener<BaseReaderPage> listener) {
        // On the UI thread the action is sent before the listener is called.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if (notify && mReaderManager.getActionManager() != null) {
                // With no edition, one is built from the page's edition guid so the action still
                // carries it.
                mReaderManager.getActionManager().notify(buildBookmarkAction(edition != null ? edition : new PageCollection(page.getEditionGuid()), page, added,
                        added ? Action.ActionName.BOOKMARK_ADDED : Action.ActionName.BOOKMARK_REMOVED));
            }
            if (listener != null) listener.deliverContent(page);
        });
    }

    @Override
    public void addBookmark(final BaseReaderPage page, final PageCollection edition, final boolean notify, final IContentManager.IContentListener<BaseReaderPage> listener) {
        // A null page returns without calling the listener.
        if (page == null) return;
        PSThreadManager.getInstance().submit(() -> {
            page.setIsBookmarked(true);
            // The edition's guid is used only when the page has none, and the page's guid is
            // passed to the store with the entry.
            if (edition != null && page.getEditionGuid() == null) page.setEditionGuid(edition.getEditionGuid());
            store().put(PSContentStore.TYPE_BOOKMARK, key(page), page.getEditionGuid(), false, page);
            done(page, edition, true, notify, listener);
        });
    }

    @Override
    public void removeBookmark(final BaseReaderPage page, final PageCollection edition, final boolean notify, final IContentManager.IContentListener<BaseReaderPage> listener) {
        if (page == null) return;
        PSThreadManager.getInstance().submit(() -> {
            page.setIsBookmarked(false);
            // Deletes by the same key addBookmark used, so a page must keep its id, or its guid
            // and number, between the two calls.
            store().delete(PSContentStore.TYPE_BOOKMARK, key(page));
            done(page, edition, false, notify, listener);
        });
    }

    @Override
    public void removeBookmark(final String pageId, final String editionGuid, final boolean notify, final IContentManager.IContentListener<BaseReaderPage> listener) {
        PSThreadManager.getInstance().submit(() -> {
            // The stored copy is read before deleting so the listener and action get the full
            // page; if none is stored, a bare page is built from the id.
            Object stored = store().get(PSContentStore.TYPE_BOOKMARK, pageId);
            // The id is used as the key directly, so it matches only entries stored under a page
            // id, not the guid_number fallback.
            store().delete(PSContentStore.TYPE_BOOKMARK, pageId);
            BaseReaderPage page = stored instanceof BaseReaderPage ? (BaseReaderPage) stored : new BaseReaderPage(pageId);
            page.setIsBookmarked(false);
            PageCollection edition = new PageCollection(editionGuid);
            done(page, edition, false, notify, listener);
        });
    }

    /** Removes several bookmarks at once; the listener gets the pages removed. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void removeBookmarks(final java.util.List<BaseReaderPage> pages, final PageCollection edition, final boolean notify, final IContentManager.IContentListListener<T> listener) {
        if (pages == null) return;
        // Snapshot taken on the calling thread, so later changes to the caller's list do not
        // affect the task; null entries are skipped below.
        final java.util.List<BaseReaderPage> removed = new java.util.ArrayList<>(pages);
        PSThreadManager.getInstance().submit(() -> {
            for (BaseReaderPage page : removed) {
                if (page == null) continue;
                page.setIsBookmarked(false);
                store().delete(PSContentStore.TYPE_BOOKMARK, key(page));
            }
            // One action per removed page, all sent after every deletion has finished.
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                if (notify && mReaderManager.getActionManager() != null) {
                    for (BaseReaderPage page : removed) {
                        if (page != null) mReaderManager.getActionManager().notify(buildBookmarkAction(edition != null ? edition : new PageCollection(page.getEditionGuid()), page, false, Action.ActionName.BOOKMARK_REMOVED));
                    }
                }
                // The listener gets the snapshot, null entries included, cast to its type T.
                if (listener != null) listener.deliverContent((T) removed);
            });
        });
    }

    @Override
    public void toggleBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener) {
        if (page == null) return;
        // Checks the store on the calling thread, then queues the opposite write.
        if (isBookmarked(page)) removeBookmark(page, edition, notify, listener);
        else addBookmark(page, edition, notify, listener);
    }

    @Override
    public boolean isBookmarked(BaseReaderPage page) {
        // A page whose key is not stored reads as false.
        return page != null && store().get(PSContentStore.TYPE_BOOKMARK, key(page)) != null;
    }

    @Override
    public <T> void getAllBookmarks(IContentManager.IContentListListener<T> listener) {
        getAllBookmarks(null, listener);
    }

    @Override
    public <T> void getAllBookmarks(final ContentOptions options, final IContentManager.IContentListListener<T> listener) {
        PSThreadManager.getInstance().submit(() -> {
            final List<BaseReaderPage> pages = new ArrayList<>();
            for (Object o : store().getAll(PSContentStore.TYPE_BOOKMARK)) {
                // Every entry of this type is cast to BaseReaderPage, so only pages may be stored
                // under it.
                BaseReaderPage p = (BaseReaderPage) o;
                // No options or no publication id keeps every bookmark; otherwise only pages with
                // that exact publication id.
                if (options == null || options.publicationId == null || options.publicationId.equals(p.getPublicationId())) pages.add(p);
            }
            // Delivered on the UI thread as a list, which may be empty.
            PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent((T) pages));
        });
    }
}
