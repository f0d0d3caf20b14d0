/*
 * Feeds a ViewPager with one SpecialSectionItemFragment per item in the list it is given, keeping
 * the fragment for each live position in a SparseArray. getItem returns the registered fragment
 * for a position when one exists, destroyItem drops the position from that map, and
 * getItemPosition tells the pager to recreate only BusyFragment pages.
 */
package com.dorbeza.specialsection;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SpecialSectionItemPagerAdapter extends FragmentStatePagerAdapter {
	
	String TAG = "SpecialSectionItemPagerAdapter";


	/**
	 * Kept by reference; getCount reads its size, so it must be non-null.
	 */
	private ArrayList<SpecialSectionItem> 	specialSectionItems;
	private SparseArray<Fragment>		 	registeredFragments 	= new SparseArray<Fragment>();

	SpecialSectionItemPagerAdapter(FragmentManager fm,
			ArrayList<SpecialSectionItem> specialSectionItems) {
		super(fm);

		this.specialSectionItems = specialSectionItems;

	}

	@Override
	public int getCount() {
		return specialSectionItems.size(); 
	}

	@Override
	public Fragment getItem(int position) {
		if (position < 0 || specialSectionItems == null
				|| position > specialSectionItems.size() - 1) {
			return null;
		}
		Fragment frag = SpecialSectionItemFragment.newInstance(specialSectionItems.get(position));
		// Stores the position in the new fragment's arguments under "page".
		frag.getArguments().putInt("page", position);
		// If the pageview destroy the fragments, we keep the last fragment
		// object to reuse and its content View.
		if (registeredFragments.indexOfKey(position) >= 0) {
			// When a fragment is already registered for this position, that one is returned and
			// the newly built fragment is discarded.
			return registeredFragments.get(position);
		} else {
			registeredFragments.put(position, frag);
		}
		return frag;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);

		Fragment f = (Fragment) object;
		// The superclass removal runs only for fragments still added to the manager; the map entry
		// is dropped either way.
		if (f.isAdded()) {
			super.destroyItem(container, position, object);
		}
		return;
	}
	
	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE makes the pager drop and recreate BusyFragment pages on
		// notifyDataSetChanged; every other page keeps its place.
		if (object instanceof BusyFragment) {
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}

	/**
	 * The superclass restore runs first, then a data-set refresh.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
		// Needed for adapter refresh
		notifyDataSetChanged();
	}

}
