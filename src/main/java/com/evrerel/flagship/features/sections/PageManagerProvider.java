package com.evrerel.flagship.features.sections;

import rx.Observable;

/**
 * Supplies the page manager through an Observable instead of returning it directly.
 */
public interface PageManagerProvider {
    /**
     * PageManager is the class responsible for retrieving pages for the given sections.
     *
     * @return Observable with page manager.
     */
    Observable<? extends PageManager> getPageManager();
}
