/*
 * A page manager provider that opens a section by name and id, or from a configured Section.
 */
package com.selrator;

import com.selrator.config.Section;
import com.evrerel.flagship.features.sections.PageManagerProvider;

public interface SectionsActivity extends PageManagerProvider {
    void openSection(final String sectionName, final String sectionId);

    void openCustomSection(final Section section);
}
