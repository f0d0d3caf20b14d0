/*
 * Turns canonical article references into request URLs and maps downloaded content into
 * ArticleModel. getArticleUrl reads the article config: a URL on another host is returned
 * unchanged, and a "slug/…" reference becomes a slug query on the base URL. Other references go
 * either to the configured fusion URL plus their path or into a url query. The base URL can be
 * swapped for the sandbox string when that resource is set and the preference is on. Requests for
 * slug references are built to neither store nor read the cache.
 */
package com.dorbeza.content;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.content.ArticleRequest;
import com.selrator.content.VolleyArticleFactory;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.evrerel.flagship.json.mapper.UrlResolver;
import com.evrerel.flagship.json.mapper.UserArticleStatusMapper;
import com.lorvalor.android.volley.RequestQueue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

public class LatArticleFactory extends VolleyArticleFactory {
    /**
     * Each value is used both as the reference prefix and as the query parameter name.
     */
    public static final String PREFIX_SLUG = "slug";
    public static final String PREFIX_URL = "url";

    private final Context context;

    /**
     * An identity resolver: URLs found while mapping an article are passed on as they are.
     */
    private class SimpleUrlResolver implements UrlResolver {
        @Override
        public String resolveUrl(String url) {
            return url;
        }
    }

    public LatArticleFactory(Context context, RequestQueue requestQueue) {
        super(requestQueue);
        this.context = context;
    }

    @Override
    protected ArticleRequest createVolleyRequest(Subscriber<? super NativeContent> subscriber, AtomicBoolean wasUnsubscribed, String url, boolean fromCache, boolean forceArticleDownload) {
        boolean isSlugUrl = isSlugUrl(url);

        final ArticleRequest articleRequest = super.createVolleyRequest(subscriber, wasUnsubscribed, url, fromCache, forceArticleDownload);

        // Slug requests skip the cache both ways, so each one goes to the network.
        if (isSlugUrl) {
            articleRequest.setShouldCache(false);
            articleRequest.setShouldBypassCache(true);
        }

        return articleRequest;
    }

    @Override
    public String getArticleUrl(String canonicalArticleUrl, boolean usePreviewForPublishedArticle) {
        String fusionArticleUrl="";
        boolean isFusionEnabled=false;
        AppConfig globalConfig =
                ((LatApp) context.getApplicationContext()).getConfigManager().getAppConfig();
        // Fusion is used only when the fusion URL is non-null and non-empty.
        if(globalConfig.getArticles()!=null&& globalConfig.getArticles().getFusionArticleUrl()!=null&& !globalConfig.getArticles().getFusionArticleUrl().isEmpty()){
            isFusionEnabled=true;
            fusionArticleUrl=  globalConfig.getArticles().getFusionArticleUrl();
        }

        String config_articleUrl;
        // A null getArticles() ends up here, and the canonical URL is returned as given.
        try {
            config_articleUrl=globalConfig.getArticles().getArticleUrl();
        }catch(NullPointerException ne){
            return canonicalArticleUrl;
        }

        // Slug references are never external; otherwise the canonical host is compared with the
        // configured article URL's host.
        if (isExternalLink(canonicalArticleUrl, config_articleUrl)) {
            return canonicalArticleUrl;
        }

        String sandBoxUrl = context.getString(R.string.sandbox_content);
        String baseUrl = config_articleUrl;

        // The sandbox base only applies when the string resource is non-empty and the preference
        // is true, with false as its default.
        if (TextUtils.isEmpty(sandBoxUrl) == false) {
            boolean isSandBoxOn = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                    getBoolean(context.getResources().getString(R.string.pref_key_use_sandbox_content), false);
            if (isSandBoxOn) {
                baseUrl = sandBoxUrl;
            }
        }

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        String articleUrl;
        if (isSlugUrl(canonicalArticleUrl)) {
            // For example, "slug/abc/def" yields "abc", giving the base URL with slug=abc appended
            // as a query.
            articleUrl = getSlugId(canonicalArticleUrl);
            builder.appendQueryParameter(PREFIX_SLUG, articleUrl);

        } else {
            if(isFusionEnabled){
                Uri fusionUrl =  Uri.parse(  fusionArticleUrl + processFusionPath(canonicalArticleUrl)).buildUpon().build() ;
                return fusionUrl.toString();
            }else {
                builder.appendQueryParameter(PREFIX_URL, canonicalArticleUrl);

            }
        }

        canonicalArticleUrl = builder.build().toString();
        return canonicalArticleUrl;
    }

    private String getSlugId(String url) {
        try {
            // Takes the segment after the first slash; "slug" or "slug/" has no such segment, and
            // the caught exception yields "".
            return url.split("/")[1];
        } catch (Throwable e) {
            return "";
        }
    }

    private boolean isSlugUrl(String url) {
        return url.startsWith(PREFIX_SLUG + "/");
    }

    private boolean isExternalLink(String canonicalArticleUrl, String baseUrl) {
        Uri.Builder builderSlugUrl = Uri.parse(baseUrl).buildUpon();
        Uri.Builder builderArticleUrl = Uri.parse(canonicalArticleUrl).buildUpon();

        boolean result = false;

        if (!isSlugUrl(canonicalArticleUrl) && builderSlugUrl.build().getHost().equals(builderArticleUrl.build().getHost()) == false) {
            result = true;
        }

        return result;
    }

    private String processFusionPath(String canonicalArticleUrl){
        // The scheme check matches anywhere in the string. Relative references, and URLs that fail
        // to parse, are returned unchanged.
        if(!canonicalArticleUrl.contains("https://") && !canonicalArticleUrl.contains("http://")){
            return canonicalArticleUrl;
        }
        try{
            URL articleURL = new URL(canonicalArticleUrl);
            return articleURL.getPath();
        } catch (MalformedURLException e) {
        }

        return canonicalArticleUrl;
    }



    @Override
    public ArticleModel mapArticle(NativeContent nativeContent) {

        AppConfig globalConfig =
                (AppConfig) ((IMainApp) context.getApplicationContext()).getConfigManager().getAppConfig();

        // The config's video ad tag URL is handed to the mapper along with the identity resolver.
        return ArticleMapper.getArticle(nativeContent, new SimpleUrlResolver(),
                globalConfig.getVideoAdTagUrl());
    }

    @Override
    public UserArticleStatus mapArticleStatus(String url, ArticleModel article) {
        return UserArticleStatusMapper.getUserArticleStatus(url, article);
    }

}
