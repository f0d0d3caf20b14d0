/*
 * Single callback that hands a selected list of special-section items, together with its section
 * name, to the implementer.
 */
package com.dorbeza.specialsection;

import java.util.ArrayList;

public interface MainCallbacks {
    void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> items, String sectionName);
}
