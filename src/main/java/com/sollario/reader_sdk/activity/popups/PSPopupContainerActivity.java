/*
 * After the base reader has loaded its edition, opens the popups that belong to the page named by
 * arg_page_id. It opens the first popup page whose parent matches, and it does nothing when there
 * is no id, no edition or no such popup.
 */
package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

/** Opens straight on the popups of one page (arg_page_id) of the edition. */
public class PSPopupContainerActivity extends PopupContainerActivity {

    @Override
    protected void onContentLoaded() {
        // The edition has to be loaded first; before that, getCurrentEdition may be null and the
        // loop has nothing to search.
        super.onContentLoaded();
        String pageId = getIntent() != null ? getIntent().getStringExtra("arg_page_id") : null;
        if (pageId == null || getCurrentEdition() == null || getCurrentEdition().getPages() == null) return;
        for (BaseReaderPage page : getCurrentEdition().getPages()) {
            if (page instanceof com.sollario.reader_sdk.component.object.content.PopupPage
                    && pageId.equals(((com.sollario.reader_sdk.component.object.content.PopupPage) page).getParentPageId())) {
                openPopup(((com.sollario.reader_sdk.component.object.content.PopupPage) page).getPopupId());
                // Stops at the first match, so later popups of the same page are reached inside
                // the popup reader rather than opened as separate fragments.
                return;
            }
        }
    }
}
