/*
 * Base for list adapters that keep their rows in mList. Subclasses map a view type to a layout
 * resource and wrap the inflated row in their view holder. Holders that are BaseRecyclerViewVH get
 * a recycleViewHolder call when RecyclerView recycles them. setItems swaps the list and refreshes
 * every row.
 */
package com.sollario.reader_sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over mList: rows are inflated from getLayout(viewType) and wrapped by getViewHolder. */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mList = new ArrayList<>();
    protected View.OnClickListener mItemClickListener;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected final android.os.Handler mHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public abstract int getLayout(int viewType);

    public abstract VH getViewHolder(View view, int viewType);

    public List<T> getItems() {
        return mList;
    }

    public void setItems(List<T> items) {
        // A null list is replaced with an empty one, so getItemCount and getItem never see null
        // after this call.
        mList = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Returns null instead of throwing for any position outside 0..size-1, for example -1 or
        // size.
        return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseRecyclerViewVH) ((BaseRecyclerViewVH) holder).recycleViewHolder();
    }

    public void onAdapterDestroyed() {
        // Drops the click listener so the adapter no longer holds a reference to it.
        mItemClickListener = null;
    }
}
