package com.sollario.reader_sdk.adapter.reader;


public abstract class PagesAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
}
