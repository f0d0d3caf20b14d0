/*
 * Hosts a ViewPager that pages through a list of special-section items, opening at the item whose
 * name was passed in. newInstance puts the list and the selected name into the arguments; onCreate
 * clones each item into a private list, and onCreateView builds a SpecialSectionItemPagerAdapter
 * over that list with the child fragment manager, selects the starting page and fetches the ad
 * key. The ad key is fetched again each time a page is selected.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.R;

import java.util.ArrayList;
import java.util.Locale;

public class SpecialSectionItemPagerFragment extends Fragment {

    /**
     * Private Members.
     */
    private ArrayList<SpecialSectionItem> mSpecialSectionItems;
    private String mSelectedSpecialSectionName;
    private ViewPager mSpecialSectionItemViewPager;
    private SpecialSectionItemPagerAdapter mSpecialSectionItemPagerAdapter;
    /**
     * Set true after the initial setCurrentItem in onCreateView; onPageScrolled checks it.
     */
    boolean mInitialCreate = false;

    public SpecialSectionItemPagerFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle arguments = getArguments();
            ArrayList<SpecialSectionItem> specialSectionItemList
                    = arguments.getParcelableArrayList("k_special_section_items");
            mSpecialSectionItems = new ArrayList<>();
            // Each item is cloned, so the pages work on copies rather than the unparcelled
            // objects; an item whose clone throws is left out of the list.
            for (SpecialSectionItem specialSectionItem : specialSectionItemList) {
                try {
                    SpecialSectionItem specialSectionItemClone = specialSectionItem.clone();
                    mSpecialSectionItems.add(specialSectionItemClone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // Read only when the list unparcels; after a bad parcel the name stays null.
            mSelectedSpecialSectionName = arguments.getString("k_special_section_item_name");
        } catch (BadParcelableException bpe) {
            // On a bad parcel the fragment removes itself. The item list is then left empty.
            mSpecialSectionItems = new ArrayList<>();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        mSpecialSectionItemPagerAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The keys written here must match those read back in onCreate.
     */
    public static SpecialSectionItemPagerFragment newInstance(
            ArrayList<SpecialSectionItem> specialSectionItems, String selectedSpecialSectionName) {

        SpecialSectionItemPagerFragment specialSectionItemPagerFragment = new SpecialSectionItemPagerFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("k_special_section_items", specialSectionItems);
        b.putString("k_special_section_item_name", selectedSpecialSectionName);
        specialSectionItemPagerFragment.setArguments(b);
        return specialSectionItemPagerFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_pager, container, false);
        mSpecialSectionItemViewPager = (ViewPager) rootView.findViewById(R.id.vpPager);

        // Create the adapter which creates a fragment per special section item
        mSpecialSectionItemPagerAdapter =
                new SpecialSectionItemPagerAdapter(getChildFragmentManager(), mSpecialSectionItems);
        mSpecialSectionItemViewPager.setAdapter(mSpecialSectionItemPagerAdapter);

        // Customized Page Change Listener.
        mSpecialSectionItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mInitialCreate) {
                }

            }

            // Runs on each page change, so an ad key is requested for every newly selected item.
            @Override
            public void onPageSelected(int position) {
                // Fetch the ad key for the cube ad
                UIUtilities.getAdKey(getActivity());
            }
        });

        // Set current item and view pager.
        int indexForName = getIndexForName(mSelectedSpecialSectionName);
        // Falls back to page 0 when no item matches the selected name.
        mSpecialSectionItemViewPager.setCurrentItem(indexForName);
        mInitialCreate = true;

        // Fetch the ad key for the cube ad
        if (isAdded()) {
            UIUtilities.getAdKey(getActivity());
        }

        return rootView;
    }

    /**
     * Compares names case-insensitively by lowercasing both with Locale.US and returns the first
     * matching index, e.g. "Blue Door" matches a stored "BLUE DOOR"; with no match, or an empty
     * list, it returns 0.
     */
    private int getIndexForName(String selectedSpecialSectionName) {

        int i = 0;
        for (SpecialSectionItem specialSectionItem : mSpecialSectionItems) {
            if (specialSectionItem.getName().toLowerCase(Locale.US)
                    .equals(selectedSpecialSectionName.toLowerCase(Locale.US))) {
                return i;
            }
            i++;
        }

        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
