package com.sollario.reader_sdk.activity;

import com.sollario.reader_sdk.R;

/** A screen whose header is the layout's own navigationBar, built from the screen's config. */
public class CustomToolbarActivity extends BaseToolbarActivity {

    @Override
    protected void setupHeader(boolean isLoadToolbar) {
        if (mHeaderNavBar == null) mHeaderNavBar = findViewById(R.id.navigationBar);
        if (getConfigHeaderNavBar() != null) {
            setupHeaderNavBar(getConfigHeaderNavBar(), false, isLoadToolbar);
        } else if (mHeaderNavBar != null) {
            mHeaderNavBar.setLoaded(true);
            hideNavBar(false);
        }
    }
}
