package com.evrerel.flagship.features.sections;

/**
 * Gives the sections view access to a footer ad.
 */
public interface FooterAdProvider {

    /**
     * Returns the footer ad that the sections view shows and refreshes.
     */
    FooterAd getFooterAd();

}
