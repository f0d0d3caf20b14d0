package com.sollario.reader_sdk.adapter;


public class FragmentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
}
