package com.sollario.reader_sdk.component.viewholders;


public class BaseRecyclerViewVH extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
}
