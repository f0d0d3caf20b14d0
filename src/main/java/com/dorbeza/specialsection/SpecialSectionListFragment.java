/*
 * Shows the items of one FrontPageItem in a RecyclerView. The fragment owns mItems and passes that
 * same list to the adapter, so notifyDataChanged replaces its contents in place before notifying.
 * When the list is empty on the favorites page, an empty view replaces the list. The adapter and
 * views exist only after onCreateView, and until then the notify and scroll methods do nothing.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.R;

import java.util.ArrayList;

/**
 * The ranked list (or the saved list) of the special section items.
 */
public class SpecialSectionListFragment extends Fragment {
    private static final String ARG_FRONT_PAGE_ITEM = "k_front_page_item";
    /**
     * String form of the favorites section id, compared with getId() in updateEmptyView.
     */
    private static final String FAVORITES_ID = String.valueOf(DataConstants.SPECIAL_SECTION_FAVORITE_SECTION_ID);

    /**
     * Final and shared with the adapter, so updates must mutate it rather than replace it.
     */
    private final ArrayList<SpecialSectionItem> mItems = new ArrayList<>();
    private FrontPageItem mFrontPageItem;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private SpecialSectionContentItemAdapter mAdapter;

    /**
     * Stores the item in the arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static SpecialSectionListFragment newInstance(FrontPageItem frontPageItem) {
        SpecialSectionListFragment fragment = new SpecialSectionListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_FRONT_PAGE_ITEM, frontPageItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance so that the arguments exist.
        mFrontPageItem = getArguments().getParcelable(ARG_FRONT_PAGE_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_front_page_special_section, container, false);
        mRecyclerView = root.findViewById(R.id.sectionRecyclerView);
        mEmptyView = root.findViewById(R.id.saved_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SpecialSectionContentItemAdapter(this, mItems, mFrontPageItem);
        mRecyclerView.setAdapter(mAdapter);
        updateEmptyView();
        return root;
    }

    /**
     * Copies the items, so later changes to the caller's list are not seen. Called before the view
     * exists, it still fills mItems for the adapter created later.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyAdapterDataChanged();
    }

    public void notifyAdapterDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Runs inside the guard because it touches views that exist only with the adapter.
            updateEmptyView();
        }
    }

    /**
     * Scrolls back to the item last opened from the list or the map.
     */
    public void scrollToLast() {
        if (mAdapter == null || getActivity() == null) return;
        // Only the first item whose name equals the stored name is considered. A negative adapter
        // index, or no stored name at all, leaves the scroll position unchanged.
        String name = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)
                .getString("prefs_special_section_clicked_item", null);
        for (SpecialSectionItem item : mItems) {
            if (item.getName() != null && item.getName().equals(name)) {
                int index = mAdapter.getAdapterIndex(item);
                if (index >= 0) mRecyclerView.scrollToPosition(index);
                return;
            }
        }
    }

    public void resetListPositon() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void updateEmptyView() {
        // An empty list outside the favorites section still shows the (empty) RecyclerView, not
        // the empty view.
        boolean showEmpty = mItems.isEmpty() && mFrontPageItem != null && FAVORITES_ID.equals(mFrontPageItem.getId());
        mEmptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }
}
