/*
 * Bookmark operations on reader pages, each taking a notify flag and a callback because the work
 * finishes later. In PSBookmarkManager, notify sends BOOKMARK_ADDED or BOOKMARK_REMOVED actions;
 * the single-page methods deliver the page, removeBookmarks the removed list and getAllBookmarks
 * the stored pages, optionally filtered by publication.
 */
package com.sollario.reader_sdk.component.bookmarks;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

public interface IBookmarkManager {
    void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);
    void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);
    void removeBookmark(String pageId, String editionGuid, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);
    void toggleBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<BaseReaderPage> listener);
    /**
     * Answers synchronously, unlike the other methods.
     */
    boolean isBookmarked(BaseReaderPage page);
    <T> void removeBookmarks(java.util.List<BaseReaderPage> pages, PageCollection edition, boolean notify, IContentManager.IContentListListener<T> listener);
    <T> void getAllBookmarks(IContentManager.IContentListListener<T> listener);
    <T> void getAllBookmarks(ContentOptions options, IContentManager.IContentListListener<T> listener);
}
