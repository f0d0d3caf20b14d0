/*
 * Turns a PageGroups list into pager fragments: makeFragment picks one of four abstract factories
 * by the group's kind and position, then attaches the group and its position. The group reaches
 * the fragment both as a direct field and through PSDataHolder, where it is stored under a key
 * that the fragment's arguments carry. setContents swaps the list and, because getItemPosition
 * answers POSITION_NONE for every page, all pages are rebuilt.
 */
package com.sollario.reader_sdk.adapter.reader;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.FragmentPagerAdapter;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.fragment.page.PageFragment;

/** The reader's pager adapter: one PageFragment per PageGroup, with cover, rear cover and spread kinds. */
public abstract class PagesAdapter extends FragmentPagerAdapter {
    protected PageGroups mContents;
    protected boolean fitToWidth;
    protected String mEditionGuid;

    public PagesAdapter(FragmentManager fm) {
        super(fm);
    }

    public PageGroups getContents() { return mContents; }

    public void setContents(PageGroups contents) {
        mContents = contents;
        // Together with getItemPosition below, this makes the pager discard fragments made for the
        // old list.
        notifyDataSetChanged();
    }

    public boolean getFitToWidth() { return fitToWidth; }
    public void setFitToWidth(boolean fitToWidth) { this.fitToWidth = fitToWidth; }
    public void setEditionGuid(String editionGuid) { mEditionGuid = editionGuid; }

    public abstract PageFragment getPageFragment(PageGroup pageGroup);
    public abstract PageFragment getCoverPageFragment(PageGroup pageGroup);
    public abstract PageFragment getRearCoverPageFragment(PageGroup pageGroup);
    public abstract PageFragment getDPSPageFragment(PageGroup pageGroup);

    @Override
    public int getCount() {
        return mContents != null ? mContents.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager every existing page is gone whenever notifyDataSetChanged
        // runs, so none of the old fragments is kept for the new contents.
        return POSITION_NONE;
    }

    @Override
    public Fragment makeFragment(int position) {
        // The pager asks only for positions below getCount, which is 0 while mContents is null, so
        // mContents is set here.
        PageGroup group = mContents.get(position);
        PageFragment fragment;
        // The spread check comes first, so a two-page spread at the first index still gets the
        // spread fragment. Covers apply only with more than one group, so a single-group edition
        // shows its group as a plain page.
        if (group.isDualPage() && group.getPageCount() == 2) {
            fragment = getDPSPageFragment(group);
        } else if (position == mContents.getFirstPageIndex() && getCount() > 1) {
            fragment = getCoverPageFragment(group);
        } else if (position == mContents.getLastPageIndex() && getCount() > 1) {
            fragment = getRearCoverPageFragment(group);
        } else {
            fragment = getPageFragment(group);
        }
        // Arguments the factory already set are kept and extended, not replaced.
        Bundle bundle = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        putArguments(bundle, group, position);
        fragment.setArguments(bundle);
        fragment.mContent = group;
        return fragment;
    }

    protected void putArguments(Bundle b, PageGroup pageGroup, int position) {
        // With edition guid abc and position 3 the key is pageGroup_abc_3; with no guid set the
        // middle part is empty, giving pageGroup__3.
        String key = "pageGroup_" + (mEditionGuid != null ? mEditionGuid : "") + "_" + position;
        PSDataHolder.getInstance().put(key, pageGroup);
        b.putString("arg_page_group_key", key);
        b.putInt("arg_position", position);
        // The edition id argument is added only when the group has a page.
        if (pageGroup.getPage() != null) b.putString("arg_edition_id", pageGroup.getPage().getEditionGuid());
    }
}
