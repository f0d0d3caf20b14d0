/*
 * Hosts a SectionsPagerView and keeps it in step with the PageManager's page list.
 * refreshSectionsView subscribes to the host's PageManager, flattens it to the list of Sections,
 * and hands them to the pager on the main thread. Three subjects report state to other code: the
 * active section name, transit events tied to PageChangeNotifier, and the list of section names.
 * Each page selection notifies the section-changed listener, the title callback and scroll
 * tracking, and onDestroyView drops the subscription.
 */
package com.evrerel.flagship.features.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evrerel.flagship.features.sections.model.Section;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The sections tab: a pager over the section fronts the PageManager lists. The host must be a
 * SectionActivity and a PageManagerProvider.
 */
public class SectionFrontsFragment extends Fragment implements SectionsFragment {

    /**
     * A BehaviorSubject, so a late subscriber still gets the most recent section name.
     */
    private final BehaviorSubject<String> activeSection = BehaviorSubject.create();
    /**
     * A PublishSubject, so only subscribers already present see transit events; nothing is
     * replayed.
     */
    private final PublishSubject<SectionTransitEvent> transits = PublishSubject.create();
    /**
     * Replays the last name list; after a load error it holds an empty list.
     */
    private final BehaviorSubject<Collection<String>> sectionNames = BehaviorSubject.create();

    private SectionsPagerView pager;
    private OnSectionChangedListener onSectionChangedListener;
    private SectionsScrollOnTrackEventListener scrollOnTrackEventListener;
    private Subscription pagesSubscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new SectionsPagerView(inflater.getContext());
        pager.setId(com.lorvalor.android.sections.R.id.section_fronts_sections);
        // PageChangeNotifier is given the pager and the transits and activeSection subjects; the
        // second listener below handles the callbacks and tracking.
        pager.addOnPageChangeListener(new PageChangeNotifier(pager, transits, activeSection));
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onSectionChangedListener != null) {
                    onSectionChangedListener.onPageChanged(position);
                }
                notifyTitleChanged(position);
                if (scrollOnTrackEventListener != null) {
                    // Every selection is tracked as a swipe, including one caused by
                    // setCurrentItem in onPageTapped or updateActiveSection.
                    scrollOnTrackEventListener.trackSectionEvent(pager.getSectionTitle(), "sections", "swipe");
                }
            }
        });
        return pager;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshSectionsView();
    }

    /**
     * Reloads the section list and rebuilds the pages.
     */
    public void refreshSectionsView() {
        // Needs a created view and a host that is both a PageManagerProvider and a
        // SectionActivity; otherwise the call does nothing, so calling it before onCreateView has
        // no effect.
        if (pager == null || !(getActivity() instanceof PageManagerProvider) || !(getActivity() instanceof SectionActivity)) {
            return;
        }
        // An earlier load is unsubscribed first, so two lists never compete to fill the pager.
        if (pagesSubscription != null) {
            pagesSubscription.unsubscribe();
        }
        final SectionFragmentFactory factory = ((SectionActivity) getActivity()).getSectionFragmentFactory();
        pagesSubscription = ((PageManagerProvider) getActivity()).getPageManager()
                .flatMap(new Func1<PageManager, Observable<List<Section>>>() {
                    @Override
                    public Observable<List<Section>> call(PageManager pageManager) {
                        return pageManager.getPages();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Section>>() {
                    @Override
                    public void call(List<Section> sections) {
                        // A list can arrive after the view is destroyed or the fragment is
                        // detached, and it is dropped then.
                        if (pager == null || !isAdded()) {
                            return;
                        }
                        pager.setSections(getChildFragmentManager(), factory, sections);
                        final List<String> names = new ArrayList<>();
                        for (Section section : sections) {
                            names.add(section.getName());
                        }
                        sectionNames.onNext(names);
                        // With no sections there is no current page, so the active section and the
                        // title are left unchanged.
                        if (!names.isEmpty()) {
                            activeSection.onNext(pager.getSectionAt(pager.getCurrentItem()));
                            notifyTitleChanged(pager.getCurrentItem());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error, subscribers get an empty name list and the pager keeps the
                        // pages it already had.
                        sectionNames.onNext(new ArrayList<String>());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (pagesSubscription != null) {
            pagesSubscription.unsubscribe();
            pagesSubscription = null;
        }
        // Nulled so late list emissions and public calls find no pager and return early.
        pager = null;
        super.onDestroyView();
    }

    /** Tells the host the section shown, which it tracks as a section view. */
    private void notifyTitleChanged(int position) {
        // Out-of-range positions are skipped; the section name is passed both as the title and as
        // the second name argument.
        if (onSectionChangedListener != null && pager != null && position >= 0 && position < pager.getSections().size()) {
            Section section = pager.getSections().get(position);
            onSectionChangedListener.onTitleChanged(this, section.getName(), section.getName(), section.getBundleName(), null);
        }
    }

    public SectionsPagerView getPager() {
        return pager;
    }

    public void setOnSectionChangedListener(OnSectionChangedListener listener) {
        this.onSectionChangedListener = listener;
    }

    public void setSectionsScrollOnTrackEventListener(SectionsScrollOnTrackEventListener listener) {
        this.scrollOnTrackEventListener = listener;
    }

    @Override
    public Observable<SectionTransitEvent> getSectionTransitProgress() {
        return transits;
    }

    @Override
    public Observable<String> getActiveSection() {
        return activeSection;
    }

    @Override
    public Observable<Collection<String>> getSections() {
        return sectionNames;
    }

    @Override
    public void updateActiveSection(String section) {
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getSections().size(); i++) {
            // The first section with the given name wins, and the jump is not animated; an unknown
            // name leaves the page unchanged.
            if (pager.getSections().get(i).getName().equals(section)) {
                pager.setCurrentItem(i, false);
                return;
            }
        }
    }

    @Override
    public void onPageTapped(int pos) {
        // Unlike updateActiveSection, a tap scrolls with the default animation; out-of-range
        // positions are ignored.
        if (pager != null && pos >= 0 && pos < pager.getSections().size()) {
            pager.setCurrentItem(pos);
        }
    }
}
