package com.sollario.reader_sdk.adapter;


public abstract class BasePagerAdapter<T, L extends java.util.List<T>> extends androidx.fragment.app.FragmentStatePagerAdapter {
}
