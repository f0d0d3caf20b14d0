package com.evrerel.flagship.features.articles;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import java.util.List;

/**
 * This class provides access to the ads to be injected in a document.
 */
public interface AdInjector {
    /**
     * @param dfpAdUnit The type of ad to be created.
     * @param parent The parent {@link ViewGroup} into which the ad is being created.
     * @return An {@link AdView}.
     */
    AdView getAdView(int dfpAdUnit, ViewGroup parent);

    /**
     * @return {@code true} if ads should be suppressed
     * in this session and {@code false} if they should not be.
     */
    boolean shouldSuppressAds();

    /**
     * Both return ads keyed by int in a SparseArray. The second overload also receives the content
     * list the ads are placed among.
     */
    SparseArray<AdViewInfo> getAdPositions(ArticleModel article);

    SparseArray<AdViewInfo> getAdPositions(ArticleModel article, List<Object> contentToAddAds);
}
