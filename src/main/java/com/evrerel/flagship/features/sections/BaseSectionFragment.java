package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.sections.model.Tracking;

/**
 * Base fragment for the view pager in the sections screen.
 */
public abstract class BaseSectionFragment extends PageFragment {
    /**
     * Scrolls the list to top.
     */
    public abstract void scrollToTop();

    /**
     * Returns this fragment's ad key.
     * @return The ad key.
     */
    public abstract String getAdKey();

    /**
     * @return the name of this section.
     */
    public abstract String getSectionName();

    /**
     * Tracking contains additional information about the section.
     * @return Tracking object with attribute maps
     */
    public abstract Tracking getTracking();
}
