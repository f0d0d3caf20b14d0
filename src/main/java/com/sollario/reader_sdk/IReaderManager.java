/*
 * Declares one object that gives access to the SDK's managers, from actions, styling and security
 * to content, editions, bookmarks, tracking and caching. It also exposes app-wide state: the
 * application context, the current activity, whether it is initialized, dark mode, the Wi-Fi-only
 * download flag and the current IReader. Beyond that, it maps publication guids to names and opens
 * a reader by edition guid or by ReaderEdition, each time with ContentOptions and a
 * ReaderLoadListener.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.content.PSClassManager;
import com.sollario.reader_sdk.component.content.PSCourierManager;
import com.sollario.reader_sdk.component.content.PSEndpointManager;
import com.sollario.reader_sdk.component.content.PSMediaLoader;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.preferences.PSPreferenceManager;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.fragment.reader.IReader;

public interface IReaderManager {
    Context getApplicationContext();
    Activity getActivity();
    boolean isInitialized();
    boolean isDarkMode();
    boolean isDownloadOnWifiOnly();
    void setDownloadOnWifiOnly(boolean downloadOnWifiOnly);
    boolean getUseSingleReaderInstance();
    IReader getReader();
    void setReader(IReader reader);

    /**
     * There is one getter per subsystem; some return interfaces, others concrete classes such as
     * PSImageManager and PSEditionManager.
     */
    IActionManager getActionManager();
    IStylingManager getStylingManager();
    ISecurityManager getSecurityManager();
    IContentManager getContentManager();
    PSImageManager getImageManager();
    PSEditionManager getEditionManager();
    IBookmarkManager getBookmarkManager();
    PSPreferenceManager getPreferenceManager();
    ISharingManager getSharingManager();
    PSEndpointManager getEndpointManager();
    IPathManager getPathManager();
    PSClassManager getClassManager();
    IParserManager getParserManager();
    IConfigManager getConfigManager();
    IAutoCleaner getAutoCleaner();
    ITrackingManager getTrackingManager();
    IEmbeddingManager getEmbeddingManager();
    PSMediaLoader getMediaLoader();
    PSCourierManager getCourierManager();
    ICacheManager getCacheManager();

    void mapPubGuidToPubName(String publicationGuid, String publicationName);
    String getPublicationNameFromGuid(String publicationGuid);

    /**
     * The two overloads differ only in how the edition is given: as a guid string or as a
     * ReaderEdition.
     */
    void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener);
    void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener);
}
