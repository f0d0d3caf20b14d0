/*
 * Serves one pager page per entry of a list of contents. Subclasses supply the pages. Replacing
 * the list through setContents notifies the pager, and a null list yields zero pages.
 */
package com.sollario.reader_sdk.adapter;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/** A fragment pager over a list of contents, one page per entry. */
public abstract class BasePagerAdapter<T, L extends List<T>> extends FragmentPagerAdapter {
    protected L mContents;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public BasePagerAdapter(FragmentManager fm, L contents) {
        super(fm);
        mContents = contents;
    }

    /**
     * The behaviour value is passed unchanged to the parent FragmentPagerAdapter constructor.
     */
    public BasePagerAdapter(FragmentManager fm, L contents, int behaviour) {
        super(fm, behaviour);
        mContents = contents;
    }

    public L getContents() {
        return mContents;
    }

    public void setContents(L contents) {
        mContents = contents;
        // Notifies the pager so it recounts pages from the new list. Changes made to the list in
        // place are not announced by this class.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents != null ? mContents.size() : 0;
    }
}
