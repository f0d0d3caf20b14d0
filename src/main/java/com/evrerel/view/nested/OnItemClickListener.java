/*
 * Receives taps on NestedListView rows, with the tapped row view and its adapter position.
 */
package com.evrerel.view.nested;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(NestedListView parent, View view, int position);
}
