/*
 * Reader fragment that pages through popup page groups instead of the edition's own pages. The
 * popups are looked up in PSDataHolder in setupArguments and returned by getPopups, which the base
 * buildPageGroups checks before anything else.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.os.Bundle;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;

/** A reader over the popups (articles) of one page, handed over in PSDataHolder under arg_popups_key. */
public class PSPopupReader extends PSReader<PageCollection> {
    protected PageGroups mPopups;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_reader;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        // The key's string is itself a PSDataHolder key; a value that is not PageGroups is ignored
        // and leaves mPopups null, so the reader then behaves like the base reader.
        if (args != null && args.containsKey("arg_popups_key")) {
            Object popups = PSDataHolder.getInstance().getData(args.getString("arg_popups_key"));
            if (popups instanceof PageGroups) mPopups = (PageGroups) popups;
        }
    }

    @Override
    protected PageGroups getPopups() {
        // A non-null result makes buildPageGroups show these groups in place of the collection's
        // pages.
        return mPopups;
    }

    @Override
    protected boolean isContentReady(PageCollection collection) {
        // With popups present, any non-null collection counts as ready even with no pages; a null
        // collection is never ready.
        return collection != null && (mPopups != null || super.isContentReady(collection));
    }
}
