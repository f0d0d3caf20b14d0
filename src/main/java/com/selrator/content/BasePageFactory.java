/*
 * No-op PageFactory: getPages emits one empty list, createPageRequest completes without emitting,
 * and page ids and URLs are the same string both ways, so getPageUrl(getPageId(x)) returns x.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class BasePageFactory implements PageFactory {

  @Override
  public Observable<List<Section>> getPages() {
    return Observable.just(new ArrayList<Section>());
  }

  @Override
  public Observable<PageBuilderAPIResponse> createPageRequest(String pageId, String previewApiEndpoint, boolean isOffline) {
    return Observable.empty();
  }

  @Override
  public String getPageId(String pageUrl) {
    return pageUrl;
  }

  @Override
  public String getPageUrl(String pageId) {
    return pageId;
  }
}
