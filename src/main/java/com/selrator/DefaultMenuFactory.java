/*
 * Builds the navigation menu and saves section lists from whichever site config the config manager
 * holds. getMenuSections copies the configured sections and adds a "saved" section when none
 * exists. It then turns each section into header, regular and expand items through MenuItemsMapper
 * and emits them all as one flat list. getSections walks up to three levels of nested sections and
 * hands each level's list to TrendingBarHelper. Both methods reach the config manager through the
 * Application, which must implement IMainApp.
 */
package com.selrator;

import android.content.Context;
import android.util.Log;

import com.selrator.config.Section;
import com.selrator.config.SiteServiceConfig;
import com.selrator.config.SiteServiceConfigKt;
import com.selrator.content.MenuFactory;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.flagship.features.TrendingBarHelper;
import com.evrerel.view.menu.ExpandItem;
import com.evrerel.view.menu.HeaderItem;
import com.evrerel.view.menu.MenuItem;
import com.evrerel.view.menu.RegularItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import rx.Observable;
import rx.functions.Func1;

public class DefaultMenuFactory implements MenuFactory {

    private final Context context;

    /**
     * Only getApplicationContext is used from this context, so any Context of the app will do.
     */
    public DefaultMenuFactory(Context context) { this.context = context; }

    @Override
    public Observable<List<MenuItem>> getMenuSections(int expandedItemsCount) {
        // Falls back to the sections menu config only when there is no site service config;
        // whichever is returned must be a SiteServiceConfig for the cast below.
        BaseConfig config = ((IMainApp) (context.getApplicationContext())).getConfigManager().getSiteServiceConfig();
        if (config == null) {
            config = ((IMainApp) (context.getApplicationContext())).getConfigManager().getSectionsMenuConfig();
        }

        // Copies the list so that adding the saved section never changes the config's own list.
        List<Section> sections = new ArrayList<>(((SiteServiceConfig) config).getSections());

        // Append the saved section unless the config already has one
        boolean hasSavedSection = false;
        for (Section section : sections) {
            // The match ignores case, so a configured id of "Saved" also stops the extra entry
            // from being added.
            if ("saved".equalsIgnoreCase(section.getSectionId())) {
                hasSavedSection = true;
                break;
            }
        }
        if (!hasSavedSection) {
            sections.add(new Section("saved", "/saved", "Saved", "Saved", null, Collections.emptyList(), true,
                    "default"));
        }

        Observable<List<MenuItem>> mainMenu = Observable.from(sections)
                .flatMap(new Func1<Section, Observable<MenuItem>>() {
                    @Override
                    public Observable<MenuItem> call(final Section section) {
                        final List<Section> subSections;

                        // A section without subsections becomes a lone header whose children count
                        // is expandedItemsCount and whose item list is empty.
                        if ((subSections = section.getSections()) == null) {
                            return Observable.just(
                                    MenuItemsMapper.getHeaderItem(
                                            section, expandedItemsCount, new ArrayList<MenuItem>()));
                        }

                        // if no expanded items, do nothing special
                        if (expandedItemsCount == 0) {
                            return Observable.from(subSections)
                                    .map(new Func1<Section, MenuItem>() {
                                        @Override
                                        public MenuItem call(Section section) {
                                            return MenuItemsMapper.getRegularItem(section);
                                        }
                                    })
                                    .toList()
                                    .flatMap(new Func1<List<MenuItem>, Observable<MenuItem>>() {
                                        @Override
                                        public Observable<MenuItem> call(List<MenuItem> items) {
                                            // Moves every regular item into the header's list and
                                            // leaves items empty. This branch therefore emits only
                                            // the header, with all subsections nested inside it.
                                            List<MenuItem> firstSectionItems = new ArrayList<>();
                                            while (items.size() > 0) {
                                                firstSectionItems.add(items.remove(0));
                                            }

                                            items.add(MenuItemsMapper.getHeaderItem(section, expandedItemsCount,
                                                    firstSectionItems));
                                            return Observable.from(items);
                                        }
                                    });
                        }

                        // With a positive count the header carries zero children and no nested
                        // items; the subsections follow it as separate menu items.
                        Observable<MenuItem> stickyHeader = Observable.just(
                                MenuItemsMapper.getHeaderItem(section, 0, new ArrayList<MenuItem>()));

                        Observable<MenuItem> expandableItems = Observable.from(subSections)
                                .map(new Func1<Section, MenuItem>() {
                                    @Override
                                    public MenuItem call(Section section) {
                                        return MenuItemsMapper.getRegularItem(section);
                                    }
                                })
                                .toList()
                                .flatMap(new Func1<List<MenuItem>, Observable<MenuItem>>() {
                                    @Override
                                    public Observable<MenuItem> call(List<MenuItem> items) {
                                        // If expandable items size is less then expandedItemsCount items
                                        // show them all in menu
                                        if (items.size() <= expandedItemsCount) {
                                            return Observable.from(items);
                                        }

                                        // Items from index expandedItemsCount onward move into the
                                        // expand item, and i steps back after each removal because
                                        // the next item shifts into the same slot. Example: items
                                        // a to e with a count of 3 leave a, b, c plus an expand
                                        // item holding d and e. A negative count moves every item
                                        // into the expand item.
                                        List<MenuItem> nonExpanded = new ArrayList<>();
                                        for (int i = 0; i < items.size(); i++) {
                                            if (i >= expandedItemsCount) {
                                                nonExpanded.add(items.remove(i));
                                                i--;
                                            }
                                        }

                                        items.add(MenuItemsMapper.getExpandItem(nonExpanded));
                                        return Observable.from(items);
                                    }
                                });

                        // concat keeps the sticky header ahead of its own subsection items.
                        return Observable.concat(stickyHeader, expandableItems);
                    }
                })
                .toList();
        return mainMenu;

    }

    @Override
    public void getSections() {
        try{
        // Uses the same config lookup as getMenuSections. Any exception in this method, such as a
        // failed cast, is logged and swallowed.
        BaseConfig config = ((IMainApp) (context.getApplicationContext())).getConfigManager().getSiteServiceConfig();
        if (config == null) {
            config = ((IMainApp) (context.getApplicationContext())).getConfigManager().getSectionsMenuConfig();
        }

        List<Section> sections = ((SiteServiceConfig) config).getSections();
    if (sections != null && !sections.isEmpty()) {
       // Saves the top-level sections first, skipping null entries. Each subsection list and each
       // sub-subsection list then goes to its own call, so sections nested more than three levels
       // deep are never saved.
       TrendingBarHelper.saveSections(sections.stream()
               .filter(Objects::nonNull)
               .map(SiteServiceConfigKt::toSectionsModel)
               .collect(Collectors.toList()));

       sections.forEach(section -> {
           List<Section> subSections = section.getSections();
           if(subSections!=null){
               TrendingBarHelper.saveSections(subSections.stream()
                       .filter(Objects::nonNull)
                       .map(SiteServiceConfigKt::toSectionsModel)
                       .collect(Collectors.toList()));

               subSections.forEach(subSection -> {
                   List<Section> subSubSections = subSection.getSections();
                   if(subSubSections!=null) {
                       TrendingBarHelper.saveSections(subSubSections.stream()
                               .filter(Objects::nonNull)
                               .map(SiteServiceConfigKt::toSectionsModel)
                               .collect(Collectors.toList()));
                   }

               });

           }

       });

    }}
        catch (Exception e){
            // saveSections calls that finished before the exception are not undone.
            Log.e("getSectionsException",e.toString());
        }

    }

    /**
     * Maps a Section to menu items, using its section id as the item id and its section name as
     * the label.
     */
    static class MenuItemsMapper {

        static HeaderItem getHeaderItem(Section section,
                                        int children,
                                        List<MenuItem> subItems) {
            return new HeaderItem(getId(section), section.getSectionName(), children, subItems);
        }

        static RegularItem getRegularItem(Section section) {
            return new RegularItem(getId(section), section.getSectionName());
        }

        static ExpandItem getExpandItem(List<MenuItem> items) {
            return new ExpandItem(items);
        }

        static String getId(Section section) {
            return section.getSectionId();
        }

    }
}
