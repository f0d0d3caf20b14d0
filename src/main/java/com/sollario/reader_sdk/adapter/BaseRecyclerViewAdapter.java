package com.sollario.reader_sdk.adapter;


public abstract class BaseRecyclerViewAdapter<T, VH extends androidx.recyclerview.widget.RecyclerView.ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
}
