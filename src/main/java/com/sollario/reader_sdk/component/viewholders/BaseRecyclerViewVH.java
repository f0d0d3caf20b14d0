package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the SDK's list rows: subclasses look their views up in init and free them in recycleViewHolder. */
public class BaseRecyclerViewVH extends RecyclerView.ViewHolder {
    protected View.OnClickListener mOnClickListener;

    public BaseRecyclerViewVH(View itemView) {
        super(itemView);
        init(itemView);
    }

    public BaseRecyclerViewVH(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        mOnClickListener = onClickListener;
        if (onClickListener != null) itemView.setOnClickListener(onClickListener);
        init(itemView);
    }

    protected void init(View itemView) {
    }

    /** Shows obj, the item at position, in this row. */
    public void bindDataToViewHolder(Object obj, int position) {
        itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position);
    }

    /** Redraws the row from what it was last bound to. */
    public void refreshViews() {
    }

    public void recycleViewHolder() {
    }
}
