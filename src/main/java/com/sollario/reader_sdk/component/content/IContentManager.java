/*
 * Asynchronous contract for loading and storing reader content: feeds, config, editions, pages,
 * search results, template parts and downloaded files. Every call returns at once and reports
 * through a listener. The ContentOptions passed along choose caching, filtering and where
 * downloads are saved. The generic methods are typed by the caller, so T must match what the
 * implementation delivers.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ZipContent;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.List;

public interface IContentManager {
    /**
     * In PSContentManager, a request with a listener ends in exactly one of these two calls, made
     * on the UI thread.
     */
    interface IContentListener<T> {
        void deliverContent(T content);
        void failed(ContentException ex);
    }

    /**
     * Same shape as IContentListener, used where the content delivered is a list.
     */
    interface IContentListListener<T> {
        void deliverContent(T content);
        void failed(ContentException ex);
    }

    /**
     * Adds progress reports for downloads. PSContentManager's getZip reports only once, at 100
     * with COMPLETED, before delivering.
     */
    interface IContentProgressListener<T> extends IContentListener<T> {
        void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state);
    }

    void getFeed(String url, IContentListener<Feed> listener);
    /**
     * In PSContentManager, null options means prefer_network.
     */
    void getFeed(String url, ContentOptions options, IContentListener<Feed> listener);
    /**
     * name is an asset name, read only when no config url is set.
     */
    void getConfig(String name, IContentListener<PSConfig> listener);
    void cacheConfigResources(Object config, com.sollario.utilities.Listeners.CompleteFailedListener listener);
    /**
     * tag is the url of a pending load; see PSContentManager.pending and delivers.
     */
    void cancel(Object tag);

    <T> void getEdition(String editionGuid, IContentListener<T> listener);
    <T> void getEdition(String editionGuid, String pageType, IContentListener<T> listener);
    <T> void getEdition(String editionGuid, ContentOptions options, IContentListener<T> listener);
    <T> void getEdition(ReaderEdition edition, ContentOptions options, IContentListener<T> listener);
    /**
     * In PSContentManager, both insert and update write the edition and its pages through one
     * store path and deliver the same object.
     */
    void insertEdition(PageCollection edition, IContentListener<PageCollection> listener);
    void updateEdition(PageCollection edition, IContentListener<PageCollection> listener);

    <T> void getEditionListFromDb(boolean downloadedOnly, IContentListListener<T> listener);
    <T> void getEditionListFromDb(List<String> editionGuids, IContentListListener<T> listener);
    <T> void getEditionListFromDb(List<String> editionGuids, ContentOptions options, IContentListListener<T> listener);
    <T> void getEditionListFromDb(List<String> editionGuids, Boolean downloadedOnly, IContentListListener<T> listener, ContentOptions options);
    <T> void getFirstPageList(List<String> editionGuids, ContentOptions options, IContentListListener<T> listener);
    <T> void getPageFromDb(String editionGuid, String pageGuid, IContentListener<T> listener);
    <T> void getPageListFromDb(String editionGuid, ContentOptions options, IContentListListener<T> listener);
    <T> void getPublication(ContentOptions options, IContentListener<T> listener);
    <T> void getSearchResults(String query, String editionGuid, boolean allEditions, IContentListListener<T> listener);
    <T> void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener<T> listener);
    <T> void getTemplatePulloutsFromDb(String editionGuid, ContentOptions options, IContentListListener<T> listener);
    <T> void getTemplateSectionsFromDb(String editionGuid, ContentOptions options, IContentListListener<T> listener);

    <T> void deleteAllEditions(IContentListListener<T> listener, ContentOptions options);
    <T> void deleteCachedEditions(IContentListListener<T> listener);
    <T> void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<T> listener);
    <T> void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<T> listener, ContentOptions options);
    /**
     * In PSContentManager this drops every hash of the edition, whatever the page type.
     */
    void removeEditionHashesForPageType(String editionGuid);

    /** Downloads a zip to a temporary file; the ZipContent says where it is and where it belongs (options.requestedPath). */
    void getZip(String url, ContentOptions options, IContentProgressListener<ZipContent> listener);
    /** Deletes the temporary file of a zip downloaded with getZip, by its id. */
    void deleteTempZip(long id, IContentListener<Boolean> listener);
    /** Downloads a file; with options.requestedPath it is also saved there under its own name. */
    <T> void getBytesFromUrl(String url, ContentOptions options, IContentListener<T> listener);
}
