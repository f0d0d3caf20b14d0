/*
 * Lets an item export its state as a Parcelable and later restore from it.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.os.Parcelable;

public interface StatefulItem {

    Parcelable getState();

    void restoreState(Parcelable state);

}
