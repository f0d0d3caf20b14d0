/*
 * Contract for an ad component that is bound to a feature item, exposes its view and reports
 * events to a listener.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.View;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

public interface AdView {

    void bind(BaseFeatureItem item, boolean showComponentAd, boolean needTouchEvents, boolean showOverlay);

    void unbind();

    View getView();

    void setAdViewListener(AdViewListener adViewListener);
}
