/*
 * Holds a headline, empty by default, and a list of special-section items. getItems returns the
 * list itself, so changes made by callers show up here.
 */
package com.dorbeza.specialsection;

import java.util.ArrayList;

public class SpecialSection {
    String headline = "";
    ArrayList<SpecialSectionItem> items = new ArrayList<>();

    public ArrayList<SpecialSectionItem> getItems() {
        return items;
    }

    public String getHeadline() {
        return headline;
    }

}
