/*
 * RecyclerView rows are backed by a ListView-style BaseAdapter: count and view types are passed
 * straight through, and each holder is a FrameLayout whose single child is the row view from
 * BaseAdapter.getView. On bind, the frame's current child is offered as the view to reuse. A data
 * set observer turns BaseAdapter notifications into full RecyclerView refreshes.
 */
package com.evrerel.view.nested;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a ListView-style BaseAdapter in a NestedListView. Row views are made by the BaseAdapter
 * (with the previous row view to reuse) and hosted in a frame per holder.
 */
public class NestedAdapter extends RecyclerView.Adapter<NestedAdapter.Holder> {

    private final BaseAdapter baseAdapter;

    public NestedAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        // Both notifications refresh everything, because BaseAdapter reports no positions of what
        // changed.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView hands a frame only to a row of the same type, so the child it holds is a
        // fitting view for the BaseAdapter to reuse.
        return baseAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // The frame spans the width and takes its height from the row inside.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        // Null on a frame's first bind, so the BaseAdapter makes a new row.
        View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        View row = baseAdapter.getView(position, old, frame);
        // A reused row is already in the frame; any other view replaces the child, so each frame
        // holds one row.
        if (row != old) {
            frame.removeAllViews();
            frame.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getCount();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
