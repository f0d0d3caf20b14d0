package com.sollario.timessdk.ui.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.configlib.model.ItemGroup;
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment;

import java.util.List;

/** One settings menu page per item group of the config; the tab titles are the group names. */
public class SettingsPagerAdapter extends FragmentStatePagerAdapter {

    /** Told when a page has made its list, keyed by the page's title. */
    public interface MenuRecyclerListener {
        void recyclerCreated(String id, View recyclerView);
    }

    public List<ItemGroup> mItemGroups;
    public MenuRecyclerListener mMenuRecyclerListener;

    public SettingsPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        ItemGroup group = mItemGroups.get(position);
        SettingsMenuFragment fragment = new SettingsMenuFragment();
        fragment.setMTitle(group.getName());
        fragment.setMItems(group.getItems());
        fragment.setMMenuRecyclerListener(mMenuRecyclerListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return mItemGroups != null ? mItemGroups.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItemGroups.get(position).getName();
    }
}
