/*
 * Contract for loading pages. createPageRequest yields an observable page response, getPageUrl and
 * getPageId map names to an address and an id, and getPages lists the available sections.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.List;

import rx.Observable;

public interface PageFactory {
    Observable<PageBuilderAPIResponse> createPageRequest(String pageName, String commitHash, boolean forceUpdate);
    String getPageUrl(String pageName);
    String getPageId(String defaultPageId);
    Observable<List<Section>> getPages();
}
