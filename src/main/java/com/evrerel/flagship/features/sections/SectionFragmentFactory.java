package com.evrerel.flagship.features.sections;

/**
 * Builds the fragment for each view pager page of the sections screen.
 */
public interface SectionFragmentFactory {
    /**
     * Creates an instance of a base section fragment.
     * @param position Position
     * @param sectionName Section name
     * @param pageId Page id
     * @return The base section fragment
     */
    BaseSectionFragment createFragment(int position, String sectionName, String pageId);
}
