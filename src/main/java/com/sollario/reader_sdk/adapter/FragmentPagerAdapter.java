/*
 * Keeps a map from position to fragment for the pages a FragmentStatePagerAdapter currently holds.
 * Subclasses build pages in makeFragment, instantiateItem records each fragment as it is attached
 * and destroyItem drops it, so getExistingFragment sees only pages that are live.
 */
package com.sollario.reader_sdk.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/** A pager adapter that makes each page's fragment with makeFragment and remembers the live ones. */
public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds entries only between instantiateItem and destroyItem; a position never instantiated,
     * or already destroyed, reads as null.
     */
    protected SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        // Only the current page's fragment is resumed; the others stay started.
        this(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public FragmentPagerAdapter(FragmentManager fm, int behaviour) {
        super(fm, behaviour);
    }

    public abstract Fragment makeFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return makeFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // The base class may return a fragment restored from saved state instead of calling
        // getItem, so recording here covers both cases.
        if (item instanceof Fragment) mFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getExistingFragment(int position) {
        return mFragments.get(position);
    }

    /**
     * Forgets the references only; it removes no fragment.
     */
    public void onDestroy() {
        mFragments.clear();
    }
}
