/*
 * Gives access to a single SectionsMenuManager for callers needing one.
 */
package com.selrator.mainmenu;

public interface SectionsMenuManagerProvider {

    SectionsMenuManager getSectionsMenuManager();
}
