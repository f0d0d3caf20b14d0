package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.List;

import rx.Observable;

/**
 *
 * Implemented by clients that want to manage pages for sections.
 *
 */
public interface PageManager {

    /**
     * Listen for changes on the given section.
     * @param sectionName Section name.
     * @return Observable of page builder api response.
     */
    Observable<PageBuilderAPIResponse> listenToPage(String sectionName);

    /**
     * Update the page for the given section.
     * @param sectionName Section name.
     * @param forceFetch True to force fetch the page.
     * @return Observable of page builder api response.
     */
    Observable<PageBuilderAPIResponse> updatePage(String sectionName, boolean forceFetch);

    /**
     * Get the list of sections that this manager has pages for.
     * @return Observable of list of section objects.
     */
    Observable<List<Section>> getPages();

    /**
     * Checked error for page loading whose subclasses report the content URL tied to the failure.
     */
    abstract class FourFifteenException extends Exception {
        /**
         * Each subclass decides which URL to return.
         */
        public abstract String getContentUrl();
    }
}
