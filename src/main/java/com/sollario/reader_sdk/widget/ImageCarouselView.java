/*
 * Wraps a horizontal RecyclerView whose adapter shows PageBrowserPage thumbnails, and turns scroll
 * state and item taps into two listener calls. A scroll listener notes when a drag starts. When
 * scrolling settles, it reports the first visible position and whether the move came from a user
 * drag or a tapped item. setImageOptions rebuilds the adapter but carries the items over, so
 * options can change after items are set. mCurrentPage is kept outside the adapter, and setItems
 * applies it again to each new list.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import java.util.ArrayList;
import java.util.List;

/** A horizontal strip of page thumbnails; reports taps and the thumbnail scrolled to. */
public class ImageCarouselView extends FrameLayout {
    public interface OnMainImageChangedListener {
        void onMainImageChanged(int position, boolean byUser);
    }

    public interface OnIndexClickedListener {
        void onIndexClicked(View view, int index);
    }

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected ImageCarouselAdapter mImageCarouselAdapter;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected OnMainImageChangedListener mOnMainImageChangedListener;
    protected OnIndexClickedListener mOnIndexClickedListener;
    protected ImageOptions mImageOptions;
    protected boolean mIsUserScrolling;
    protected boolean mIsUserClick;
    protected boolean isPopup;
    protected int mCurrentPage;

    public ImageCarouselView(Context context) {
        this(context, null);
    }

    public ImageCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init must run here because setImageOptions and the setters below use the recycler view
        // and adapter it creates.
        init(context);
    }

    protected void init(Context context) {
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(R.id.ps_carousel_recycler);
        mLayoutManager = createLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Creates the first adapter; there are no earlier items to carry over yet.
        setImageOptions(new ImageOptions());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag marks the coming scroll as the user's.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) mIsUserScrolling = true;
                // The position is reported before the flags are cleared, so the report still knows
                // who started the scroll. A scroll with no drag or tap behind it reports byUser
                // false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateScrolledPosition();
                    mIsUserScrolling = false;
                    mIsUserClick = false;
                }
            }
        });
    }

    public void setImageOptions(ImageOptions options) {
        mImageOptions = options;
        // Takes the items from the old adapter before it is replaced, so they can be put on the
        // new one.
        List<PageBrowserPage> items = mImageCarouselAdapter != null ? mImageCarouselAdapter.getItems() : null;
        mImageCarouselAdapter = getCarouselAdapter(options);
        mImageCarouselAdapter.setItemClickListener(v -> {
            // A tap counts only on views tagged with an Integer under tag_metaPosition, and that
            // tag is the index given to the listener.
            Object tag = v.getTag(R.id.tag_metaPosition);
            if (tag instanceof Integer) {
                // Marks the tap so a scroll that follows it is reported as the user's.
                mIsUserClick = true;
                if (mOnIndexClickedListener != null) mOnIndexClickedListener.onIndexClicked(v, (Integer) tag);
            }
        });
        if (items != null) mImageCarouselAdapter.setItems(items);
        mRecyclerView.setAdapter(mImageCarouselAdapter);
    }

    protected ImageCarouselAdapter getCarouselAdapter(ImageOptions imageOptions) {
        return new ImageCarouselAdapter(imageOptions);
    }

    protected LinearLayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    /**
     * Returns no decoration, so setItems adds none unless a subclass overrides this.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /** Tells the listener which thumbnail is now first in view. */
    protected void updateScrolledPosition() {
        // LinearLayoutManager returns -1 when nothing is laid out, and that case is skipped.
        int position = mLayoutManager.findFirstVisibleItemPosition();
        if (position > -1 && mOnMainImageChangedListener != null) {
            mOnMainImageChangedListener.onMainImageChanged(position, mIsUserScrolling || mIsUserClick);
        }
    }

    public void setOnMainImageChangedListener(OnMainImageChangedListener listener) { mOnMainImageChangedListener = listener; }
    public void setOnIndexClickedListener(OnIndexClickedListener listener) { mOnIndexClickedListener = listener; }
    public RecyclerView getRecyclerView() { return mRecyclerView; }
    public ImageCarouselAdapter getAdapter() { return mImageCarouselAdapter; }
    public boolean isPopup() { return isPopup; }
    public void setPopup(boolean popup) { isPopup = popup; }
    public void setUsePageDisplayName(boolean use) { mImageCarouselAdapter.setUsePageDisplayName(use); }
    public void setUsePageLabel(boolean use) { mImageCarouselAdapter.setUsePageLabel(use); }
    public void setShowPageNumbers(boolean show) { mImageCarouselAdapter.setShowPageNumbers(show); }

    public List<PageBrowserPage> getItems() {
        return mImageCarouselAdapter != null ? mImageCarouselAdapter.getItems() : new ArrayList<>();
    }

    public void setItems(List<PageBrowserPage> items) {
        // Removes the old decoration before making a new one, so repeated setItems calls do not
        // stack offsets.
        if (mItemDecoration != null) mRecyclerView.removeItemDecoration(mItemDecoration);
        mItemDecoration = createItemDecoration();
        if (mItemDecoration != null) mRecyclerView.addItemDecoration(mItemDecoration);
        mImageCarouselAdapter.setItems(items);
        // Applies the stored page again. mCurrentPage starts at 0, so the first item is selected
        // until setCurrentPage sets another; a negative value selects nothing here.
        if (mCurrentPage > -1) mImageCarouselAdapter.setSelectedPosition(mCurrentPage);
    }

    public void setCurrentPage(int index) {
        mCurrentPage = index;
        mImageCarouselAdapter.setSelectedPosition(index);
    }

    public void scrollToSelectedChild(int index, boolean smooth) {
        // Indices outside the adapter's range are ignored.
        if (index < 0 || index >= mImageCarouselAdapter.getItemCount()) return;
        // Smooth scrolling only brings the item into view, while the other branch puts it flush
        // with the start edge at offset 0.
        if (smooth) mRecyclerView.smoothScrollToPosition(index);
        else mLayoutManager.scrollToPositionWithOffset(index, 0);
    }
}
