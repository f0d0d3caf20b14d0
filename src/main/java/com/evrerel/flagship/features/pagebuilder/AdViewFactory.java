/*
 * Builds ad views for a story list or big box slot within a container.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.ViewGroup;

public interface AdViewFactory {

    AdView getAdStoryListView(ViewGroup adContainerView);

    AdView getAdBigBoxVew(ViewGroup adContainerView);
}
