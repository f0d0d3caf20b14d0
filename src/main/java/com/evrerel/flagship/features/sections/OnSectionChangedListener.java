/*
 * Callbacks for section pager events: title and ad key changes, page selection, scroll completion,
 * and a successful response for a given page and type.
 */
package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

public interface OnSectionChangedListener {

    void onTitleChanged(Object object, String title, String analyticsX, String kicker, String taxonomy);

    void onAdKeyChanged(Object object, String adKey);

    void onPageChanged(int position);

    void onPageScrollFinished(int position);

    void onPageResponseSuccess(String page, String type, PageBuilderAPIResponse result);

}
