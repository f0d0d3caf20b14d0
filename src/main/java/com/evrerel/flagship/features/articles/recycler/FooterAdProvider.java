/*
 * Supplies the FooterAd instance to its caller.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface FooterAdProvider {
    FooterAd getFooterAd();
}
