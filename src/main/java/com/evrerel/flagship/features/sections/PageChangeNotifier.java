/*
 * Bridges ViewPager page-change callbacks into Rx subjects: scrolling publishes transit events
 * carrying the section name and scroll offset, while selecting a page publishes the selected
 * section's name. The SectionPosition given at construction turns pager positions into section
 * names, and scroll-state changes are ignored.
 */
package com.evrerel.flagship.features.sections;

import androidx.viewpager.widget.ViewPager;

import rx.subjects.Subject;

public class PageChangeNotifier implements ViewPager.OnPageChangeListener {
    /**
     * Maps a pager position to a section name; onPageScrolled skips positions that map to null.
     */
    public interface SectionPosition {
        /**
         * Given a position return the corresponding section.
         * @param position page position
         * @return the name of the section for the given position.
         */
        String getSectionAt(int position);
    }

    private Subject activeSectionSubject;
    private Subject sectionTransitsSubject;
    private SectionPosition sectionPosition;

    public PageChangeNotifier(SectionPosition sectionPosition, Subject sectionTransitsSubject, Subject activeSectionSubject) {
        this.sectionPosition = sectionPosition;
        this.activeSectionSubject = activeSectionSubject;
        this.sectionTransitsSubject = sectionTransitsSubject;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        String transitSection = sectionPosition.getSectionAt(position);
        // Positions without a section name emit no transit event.
        if (transitSection == null) {
            return;
        }
        sectionTransitsSubject.onNext(new SectionsFragment.SectionTransitEvent(transitSection, positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        // Unlike onPageScrolled, this passes the looked-up name to the subject without a null
        // check.
        String activeSection = sectionPosition.getSectionAt(position);
        activeSectionSubject.onNext(activeSection);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
