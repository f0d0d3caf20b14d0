/*
 * Contract exposing menu and recent sections as RxJava Observables, plus recording a newly used
 * section.
 */
package com.selrator.mainmenu;

import com.evrerel.view.menu.MenuItem;

import java.util.List;

import rx.Observable;

public interface SectionsMenuManager {

    Observable<List<MenuItem>> getMenuSections();

    Observable<List<MenuItem>> getRecentSections();

    Observable<Void> addRecentSection(MenuItem menuItem);
}
