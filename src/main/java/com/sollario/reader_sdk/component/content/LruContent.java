package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Cache of IContent keyed by page URL, page key, GUID alone, or edition id plus page type. sizeOf
 * is not overridden, so LruCache counts entries and maxSize is an entry count.
 */
public class LruContent extends LruCache<String, IContent> {
    private static final String TAG = LruContent.class.getSimpleName();
    private static final String[] ALL_PAGE_TYPES = new String[]{
        "normal",
        "popup",
        "advert",
        "template"
    };

    public LruContent(int maxSize) {
        super(maxSize);
    }

    /**
     * With null options, any cached entry is returned. With options, only "prefer_cache" and
     * "cache_only" can return one. The entry must have a non-empty content dir that equals
     * requestedPath, when one is given. Every other strategy always gets null.
     */
    public IContent getContent(String url, ContentOptions options) {
        if(options == null) {
            return this.get(url);
        } else if("prefer_cache".equals(options.cacheStrategy) || "cache_only".equals(options.cacheStrategy)) {
            IContent data = this.get(url);

            if(data != null
                    && !TextUtils.isEmpty(data.getContentDir())
                    && (TextUtils.isEmpty(options.requestedPath)
                    || (!TextUtils.isEmpty(options.requestedPath) && data.getContentDir().equals(options.requestedPath)))) {
                return data;
            }
        }
        return null;
    }
    
    /**
     * Put content into cache in a thread-safe manner.
     *
     * @param key The cache key
     * @param content The content to cache
     */
    public synchronized void putSafely(String key, IContent content) {
        try {
            put(key, content);
        } catch (Throwable e) {
            Log.e(TAG, "Error putting content to cache", e);
        }
    }
    
    /**
     * Selectively invalidate cache entries related to a specific page instead of clearing everything.
     *
     * @param page The page to invalidate content for
     */
    public synchronized void invalidatePageRelatedCaches(BaseReaderPage page) {
        if (page == null) {
            return;
        }

        try {
            String pageUrl = page.getUrl();
            String pageKey = page.getKey();
            String editionGuid = page.getEditionGuid();
            
            // Remove specific page content by URL
            if (!TextUtils.isEmpty(pageUrl)) {
                remove(pageUrl);
            }
            
            // Remove by key if available
            if (!TextUtils.isEmpty(pageKey) && !pageKey.equals(pageUrl)) {
                remove(pageKey);
            }
            
            // Remove edition-related caches for all page types
            if (!TextUtils.isEmpty(editionGuid)) {
                // Invalidating one page also drops every edition-level entry for its edition, not
                // just the page.
                invalidateAllEditionCaches(editionGuid);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error invalidating page-related caches", e);
        }
    }
    
    /**
     * Update edition cache with a specific page type to ensure correct content is cached.
     *
     * @param edition The edition to cache
     * @param pageType The page type for caching
     */
    public synchronized void updateEditionInCache(PageCollection edition, String pageType) {
        if (edition == null) {
            return;
        }
        
        try {
            // If no page type is specified, use normal
            final String actualPageType = TextUtils.isEmpty(pageType) ?
                "normal" : pageType;

            // Use a consistent cache key format that includes page type
            String editionCacheKey = edition.getId() + actualPageType;
            put(editionCacheKey, edition);

        } catch (Exception e) {
            Log.e(TAG, "Error updating edition in cache", e);
        }
    }

    /**
     * Invalidate all cached entries for an edition across all page types.
     *
     * @param editionGuid The edition GUID
     */
    public synchronized void invalidateAllEditionCaches(String editionGuid) {
        try {
            if (TextUtils.isEmpty(editionGuid)) {
                return;
            }

            for (String pageType : ALL_PAGE_TYPES) {
                // The key is GUID plus page type with no separator, matching updateEditionInCache.
                String cacheKey = editionGuid + pageType;
                remove(cacheKey);
            }

            // Also remove any entry keyed by the GUID alone
            remove(editionGuid);

        } catch (Exception e) {
            Log.e(TAG, "Error invalidating all edition caches", e);
        }
    }

    /**
     * Invalidate cached entries for an edition with a specific page type.
     *
     * @param editionGuid The edition GUID
     * @param pageType The page type
     */
    public synchronized void invalidateEditionCache(String editionGuid, String pageType) {
        try {
            if (TextUtils.isEmpty(editionGuid)) {
                return;
            }

            final String actualPageType = TextUtils.isEmpty(pageType) ?
                "normal" : pageType;

            String cacheKey = editionGuid + actualPageType;
            remove(cacheKey);

            // Also remove any entry keyed by the GUID alone
            remove(editionGuid);

        } catch (Exception e) {
            Log.e(TAG, "Error invalidating edition cache", e);
        }
    }

    /**
     * Clear specific entries related to an edition that was updated.
     * Instead of clearing the entire cache, this targets specific entries.
     *
     * @param edition The edition that was updated
     */
    public synchronized void invalidateEditionRelatedPageCaches(PageCollection edition) {
        if (edition == null) {
            return;
        }
        
        try {
            // The set removes duplicates when a page key or article URL repeats one already
            // collected.
            Set<String> urlsToRemove = new LinkedHashSet<>();
            
            // Collect URLs from pages
            List<BaseReaderPage> pages = edition.getPages();
            if (pages != null) {
                for (BaseReaderPage page : pages) {
                    if (page != null) {
                        String url = page.getUrl();
                        String key = page.getKey();
                        
                        if (!TextUtils.isEmpty(url)) {
                            urlsToRemove.add(url);
                        }
                        
                        if (!TextUtils.isEmpty(key) && !key.equals(url)) {
                            urlsToRemove.add(key);
                        }
                    }
                }
            }
            
            // Collect URLs from articles if it's a ReaderEdition
            if (edition instanceof ReaderEdition) {
                ReaderEdition readerEdition = (ReaderEdition) edition;
                if (readerEdition.getArticles() != null) {
                    List<BaseReaderPage> articlePages = readerEdition.getArticles().getPageList();
                    for (BaseReaderPage article : articlePages) {
                        if (article != null && !TextUtils.isEmpty(article.getUrl())) {
                            urlsToRemove.add(article.getUrl());
                        }
                    }
                }
            }
            
            // Remove collected entries
            for (String url : urlsToRemove) {
                remove(url);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error invalidating edition-related page caches", e);
        }
    }
}
