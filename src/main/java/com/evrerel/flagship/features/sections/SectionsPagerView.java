/*
 * Holds its own copy of the section list and serves it to a FragmentStatePagerAdapter that builds
 * each page through the factory. setSections replaces the list, then either installs the adapter
 * on the first call or tells it the data changed. The adapter records the page the pager makes
 * primary, so getCurrentFragment can return it.
 */
package com.evrerel.flagship.features.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the section fronts; each page is made by the SectionFragmentFactory.
 */
public class SectionsPagerView extends ViewPager implements PageChangeNotifier.SectionPosition {

    /**
     * The adapter reads this list directly, so it should change only through setSections, which
     * notifies the adapter afterward.
     */
    private final List<Section> sections = new ArrayList<>();
    private SectionsAdapter adapter;

    public SectionsPagerView(@NonNull Context context) {
        super(context);
    }

    public SectionsPagerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSections(FragmentManager fragmentManager, SectionFragmentFactory factory, List<Section> newSections) {
        sections.clear();
        sections.addAll(newSections);
        if (adapter == null) {
            // The fragment manager and factory of the first call are kept; later calls only
            // refresh the data.
            adapter = new SectionsAdapter(fragmentManager, factory);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public List<Section> getSections() {
        return sections;
    }

    @Override
    public String getSectionAt(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < sections.size() ? sections.get(position).getName() : null;
    }

    public String getSectionTitle() {
        final int position = getCurrentItem();
        return position >= 0 && position < sections.size() ? sections.get(position).getName() : null;
    }

    /**
     * Null before the first setSections, and also when the primary page is not a
     * BaseSectionFragment.
     */
    public BaseSectionFragment getCurrentFragment() {
        return adapter == null ? null : adapter.current;
    }

    private class SectionsAdapter extends FragmentStatePagerAdapter {
        private final SectionFragmentFactory factory;
        private BaseSectionFragment current;

        SectionsAdapter(FragmentManager fragmentManager, SectionFragmentFactory factory) {
            // Only the primary page is resumed; the other pages the adapter keeps stay at most
            // started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.factory = factory;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            final Section section = sections.get(position);
            return factory.createFragment(position, section.getBundleName(), section.getName());
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections.get(position).getName();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys all pages
            // and re-creates them through getItem, not only the pages that changed.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Updated on each primary-item call, so it follows swipes and programmatic page
            // changes.
            current = object instanceof BaseSectionFragment ? (BaseSectionFragment) object : null;
        }
    }
}
