/*
 * Lets an implementer hand out one RecyclerView.RecycledViewPool so several lists can share
 * recycled views.
 */
package com.evrerel.flagship.features.sections;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewPoolActivity {
    public RecyclerView.RecycledViewPool getViewPool();
}
