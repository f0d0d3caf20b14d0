package com.evrerel.flagship.features.articles;

import android.view.View;

/**
 * An ad view contract.
 */
public interface AdView {
    View getView();

    void bind(AdViewInfo info);

    void unbind();
}
