package com.evrerel.flagship.features.search;

/**
 * Provides the {@link SearchManager} used for search.
 */
public interface SearchManagerProvider {

    /**
     * @return the search manager.
     */
    SearchManager getSearchManager();
}
