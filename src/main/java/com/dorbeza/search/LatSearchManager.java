/*
 * Runs article searches and opens the results a user taps. doSearch turns an offset into a page
 * number and builds one of two query-string formats, chosen by the app's WordPress flag. It sends
 * the request through a Retrofit service built on first use, then maps the JSON reply to a
 * SearchResult with URL-less items dropped. The last query is kept in searchTerm so that
 * onSearchResume can report it to the tracker. onItemClicked opens the article screen with the
 * item URL, passed either raw or through a string pattern depending on the same flag.
 */
package com.dorbeza.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorbeza.LatApp;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.mainapp.MainLATTrackerImpl;
import com.selrator.articles.ArticlesActivity;
import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.content.search.SearchService;
import com.evrerel.flagship.features.search.SearchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This is custom implementation of {@link SearchManager}.
 */

public class LatSearchManager implements SearchManager {
    /**
     * Page size used whenever the caller passes a count of zero or less.
     */
    public static final int DEFAULT_COUNT = 40;
    private SearchService searchService;
    private String searchTerm;
    /**
     * Read once per instance, when the instance is constructed. Both the URL format in doSearch
     * and the link handling in onItemClicked depend on it.
     */
    boolean isWordpress = ((LatApp) LatApp.getGlobalContext().getApplicationContext()).getConfigManager().getAppConfig().isWordPress();

    @Override
    public Observable<SearchResult> doSearch(String baseUrl, String query,
                                             long offset, final int count) {
        String url = baseUrl;
        if (url == null) {
            // A null base URL is reported through the Observable's error path instead of being
            // thrown to the caller.
            return Observable.error(new IllegalArgumentException("url must not be null"));
        }

        final int countVal = count > 0 ? count : DEFAULT_COUNT;
        // Retrofit rejects a base URL without a trailing slash, and this URL becomes the base in
        // createSearchService.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Pages are 1-based. With count 40, offset 0 gives page 1 and offset 80 gives page 3. An
        // offset in the middle of a page rounds down, so 50 gives page 2.
        final long page = offset / countVal + 1;

        String id = LatApp.instance.getConfigManager().getAppConfig().getSearchId();
        String key = LatApp.instance.getConfigManager().getAppConfig().getSearchKey();

        Uri uri = Uri.parse(url);
        String fullUrl;
        if (isWordpress) {
            fullUrl = uri.buildUpon()
                    .appendQueryParameter("s", query)
                    .appendQueryParameter("per_page", String.valueOf(countVal))
                    .appendQueryParameter("page", String.valueOf(page))
                    .build().toString();
        } else {
            // The non-WordPress form also sends key and website_id, as empty strings when the
            // config has none, plus a fixed s value of score.
            fullUrl = uri.buildUpon()
                    .appendQueryParameter("q", query)
                    .appendQueryParameter("per_page", String.valueOf(countVal))
                    .appendQueryParameter("page", String.valueOf(page))
                    .appendQueryParameter("key", (key == null ? "" : key))
                    .appendQueryParameter("s", "score")
                    .appendQueryParameter("website_id", (id == null ? "" : id))
                    .build().toString();
        }
        // Built only on the first call, so later calls reuse the service with the base URL of that
        // first call.
        SearchService service = createSearchService(url);
        searchTerm = query;
        MainLATTrackerImpl.getInstance().trackSearch(query);
        // take(1) completes the stream after the first reply, and subscribeOn puts the request on
        // the io scheduler.
        return service.query(fullUrl, new HashMap<>(0))
                .take(1)
                .map(SearchResultMapper.INSTANCE)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void onItemClicked(Activity context, View view, final SearchResultItem searchResultItem) {
        // Non-WordPress items have their URL inserted into the article_url_pattern resource.
        // WordPress items use their URL as is and are flagged as URL articles.
        String urlPattern = context.getString(com.dorbeza.R.string.article_url_pattern, searchResultItem.getUrl());
        boolean isUrlArticle = false;

        if (isWordpress) {
            isUrlArticle = true;
            urlPattern = searchResultItem.getUrl();
        }

        // The one URL serves both as the selected article and as the whole list handed to the
        // article screen.
        android.content.Intent intent = ArticlesActivity.createIntent(
                context, LatArticlesActivity.class, LatGalleryActivity.class, urlPattern,
                Collections.singletonList(urlPattern),
                context.getString(com.dorbeza.R.string.search_title), null, isUrlArticle);
        intent.putExtra(ArticlesActivity.PARAM_LOAD_WEBVIEW_ON_ERROR, true);
        context.startActivity(intent);
    }

    private SearchService createSearchService(String baseUrl) {
        if (searchService == null) {
            searchService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SearchService.class);
        }
        return searchService;
    }

    @Override
    public void onSearchResume() {
        // searchTerm stays null until doSearch has run at least once on this instance.
        MainLATTrackerImpl.getInstance().trackSearchResume(searchTerm);
    }

    /**
     * Parses the reply by turning the JsonObject back into a string for Gson to read as a
     * LatSearchResponse. It then removes items whose URL is null or empty.
     */
    private static class SearchResultMapper implements Func1<JsonObject, SearchResult> {
        static SearchResultMapper INSTANCE = new SearchResultMapper();

        @Override
        public SearchResult call(JsonObject jsonObject) {
            LatSearchResponse searchResponse = new Gson().fromJson(jsonObject.toString(), LatSearchResponse.class);
            // The reply must carry metadata, whose total_hits becomes the result total.
            SearchResult result = new SearchResult((searchResponse.metadata.total), searchResponse.data);
            List tempList = new ArrayList();
            for (SearchResultItem resultItem : result.getItems()) {
                if (resultItem.getUrl() != null && !resultItem.getUrl().isEmpty()) {
                    tempList.add(resultItem);
                }
            }
            // Clears and refills the item list without rebuilding the result, so the total keeps
            // the unfiltered count. For example, 40 hits with 3 URL-less items leave 37 items, but
            // the total stays 40.
            result.getItems().clear();
            result.getItems().addAll(tempList);
            return result;
        }
    }
}
