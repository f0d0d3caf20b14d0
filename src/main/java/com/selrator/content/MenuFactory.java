/*
 * Declares a source of menu items, emitted as an observable list and keyed by an int flag, plus a
 * call to get sections.
 */
package com.selrator.content;

import com.evrerel.view.menu.MenuItem;

import java.util.List;

import rx.Observable;

public interface MenuFactory {
    Observable<List<MenuItem>> getMenuSections(int widgetEnabled);
    void getSections();
}
