/*
 * Binds page browser thumbnails: each row loads its page image through the reader's image manager
 * and shows a caption chosen by bindPageNumber. The selected row is tracked by position, and
 * setSelectedPosition refreshes the old and new rows so onBindViewHolder sets the selected state
 * on each item view. The display flags are plain fields read on every bind, so a change shows only
 * after rows are bound again.
 */
package com.sollario.reader_sdk.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

/** Thumbnails of the page browser carousel, each with its page number. */
public class ImageCarouselAdapter extends BaseRecyclerViewAdapter<PageBrowserPage, RecyclerView.ViewHolder> {

    /**
     * Every row view gets the same click listener, which may be null; either view lookup returns
     * null when the layout lacks that id, and the bind code checks for that.
     */
    public static class ImageVH extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView pageNumber;

        public ImageVH(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            image = itemView.findViewById(R.id.ps_carousel_image);
            pageNumber = itemView.findViewById(R.id.ps_carousel_pageNumber);
        }
    }

    protected ImageOptions mImageOptions;
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;
    protected boolean mShowPageNumbers = true;
    protected boolean mUsePageDisplayName;
    protected boolean mUsePageLabel;
    protected int mSelectedPosition = -1;
    public boolean applyHeadlineResizing;
    public boolean showPageTitles = true;

    public ImageCarouselAdapter(ImageOptions options) {
        this(options, null);
    }

    public ImageCarouselAdapter(ImageOptions options, View.OnClickListener itemClickListener) {
        super(itemClickListener);
        // A null options falls back to a default ImageOptions, so loadImage is never handed null
        // options.
        mImageOptions = options != null ? options : new ImageOptions();
    }

    public void setShowPageNumbers(boolean show) { mShowPageNumbers = show; }
    public void setUsePageDisplayName(boolean use) { mUsePageDisplayName = use; }
    public void setUsePageLabel(boolean use) { mUsePageLabel = use; }

    /**
     * Rebinds the old and the new row so only the new one is drawn selected, and -1 means none:
     * going from 3 to 5 refreshes rows 3 and 5, and from 3 to -1 refreshes only row 3.
     */
    public void setSelectedPosition(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        if (old > -1) notifyItemChanged(old);
        if (position > -1) notifyItemChanged(position);
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.ps_item_carousel_image;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new ImageVH(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageBrowserPage page = getItem(position);
        // The position tag and selected state are set before the null-page check, so even a row
        // with no page carries both.
        holder.itemView.setTag(R.id.tag_metaPosition, position);
        holder.itemView.setSelected(position == mSelectedPosition);
        if (page == null) return;
        if (holder instanceof ImageVH) {
            ImageVH vh = (ImageVH) holder;
            // Loading is skipped when the row has no image view, the page has no URL or no reader
            // instance exists.
            if (vh.image != null && page.getUrl() != null && ReaderManagerInstance.getInstance() != null) {
                // The URL is tagged on the view before loading starts, so the view records which
                // URL it was last asked to show.
                vh.image.setTag(R.id.tag_imageUrl, page.getUrl());
                ReaderManagerInstance.getInstance().getImageManager().loadImage(vh.image, page.getUrl(), mImageOptions, null);
            }
            // Only the secondary font is applied, and only when one is set; otherwise the layout's
            // typeface stays.
            if (vh.pageNumber != null && mSecondaryFont != null) vh.pageNumber.setTypeface(mSecondaryFont);
        }
        bindPageNumber(holder, position, PSLanguageTranslations.getInstance(), page);
    }

    /** The label under a thumbnail: its display name or label when asked for, else its number. */
    protected void bindPageNumber(RecyclerView.ViewHolder holder, int position, PSLanguageTranslations translations, PageBrowserPage page) {
        // Holders that are not ImageVH, or have no label view, are left untouched.
        if (!(holder instanceof ImageVH) || ((ImageVH) holder).pageNumber == null) return;
        TextView label = ((ImageVH) holder).pageNumber;
        if (!mShowPageNumbers) {
            label.setVisibility(View.GONE);
            return;
        }
        label.setVisibility(View.VISIBLE);
        // Display name wins when both flags are set; a chosen value that is null falls through to
        // the next choice.
        if (mUsePageDisplayName && page.getDisplayName() != null) {
            label.setText(page.getDisplayName());
        } else if (mUsePageLabel && page.getName() != null) {
            label.setText(page.getName());
        } else {
            // A page with no positive number shows its 1-based position: position 0 with number 0
            // shows 1, while a page numbered 12 shows 12 wherever it sits.
            label.setText(String.valueOf(page.getNumber() > 0 ? page.getNumber() : position + 1));
        }
    }
}
