package com.evrerel.flagship.features.articles;

/**
 * Information about an ad to be used in a {@link AdView}.
 */
public interface AdViewInfo {
    /**
     * Returns an int, not an AdType value.
     */
    int getType();

    /**
     * Placements of an ad within an article.
     */
    enum AdType {
        INLINE,
        INLINE_FOOTER
    }
}
