package com.sollario.reader_sdk.adapter;


public class ImageCarouselAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
}
