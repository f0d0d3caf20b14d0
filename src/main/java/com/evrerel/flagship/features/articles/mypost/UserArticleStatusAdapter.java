/*
 * Backs a RecyclerView list of user article statuses and appends one footer row whenever the list
 * is non-empty. Each article row's view type comes from the item's getType, which selects a
 * text-only or a photo layout. Removal happens in two steps: pendingRemoval hides a row while it
 * stays in items, and later remove, restoreAllPending or removeAllPending resolve it. Night mode
 * and the click listener are shared by all rows, and a click reports the holder's current adapter
 * position.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.view.ImageStreamModule;
import com.evrerel.view.R;
import com.evrerel.view.StreamModuleView;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserArticleStatusAdapter extends AbstractAdapter<UserArticleStatusAdapter.BaseViewHolder> {

    /**
     * The footer type is 3, which keeps it apart from the photo (0) and no-photo (1) values that
     * items report.
     */
    private final static int TYPE_FOOTER = 3;
    public final static int TYPE_PHOTO = 0;
    public final static int TYPE_NO_PHOTO = 1;
    private final AnimatedImageLoader imageLoader;
    private List<UserArticleStatus> items;
    /**
     * Hidden rows that are still present in items; lookups use contains, so matching depends on
     * UserArticleStatus equality.
     */
    private List<UserArticleStatus> itemsPendingRemoval;
    private boolean nightMode;
    private ClickListener clickListener;
    private final Activity _context;

    public UserArticleStatusAdapter(AnimatedImageLoader imageLoader, Activity _context) {

        this._context = _context;
        this.items = new ArrayList<>();
        this.itemsPendingRemoval = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Every view type other than the footer or no-photo type, TYPE_PHOTO included, gets the
        // photo layout.
        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(inflater.inflate(R.layout.footer_item, parent, false));
        } else if (viewType == TYPE_NO_PHOTO) {
            return new ArticleActivityHolder(inflater.inflate(R.layout.sf_module_stream_text, parent, false));
        } else {
            return new MenuSavedPhotoItemHolder(inflater.inflate(R.layout.sf_module_stream_photo, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Footer holders are plain BaseViewHolder and get no binding; photo holders pass this
        // check because they subclass ArticleActivityHolder.
        if (holder instanceof ArticleActivityHolder) {
            final ArticleActivityHolder articleHolder = (ArticleActivityHolder) holder;
            final UserArticleStatus articleStatus = items.get(position);
            if (itemsPendingRemoval.contains(articleStatus)) {
                // rows pending removal are hidden
                articleHolder.panel.setVisibility(View.GONE);
            } else {
                // The click handler reads getAdapterPosition when the click happens rather than
                // the bound position, so it stays correct after removals shift the rows.
                articleHolder.panel.setTag(position);
                articleHolder.panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(articleHolder.getAdapterPosition());
                        }
                    }
                });
                // Holders are recycled, so visibility and background are reset here; otherwise a
                // holder that once showed a pending row would stay GONE.
                articleHolder.panel.setVisibility(View.VISIBLE);
                articleHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                articleHolder.bindHolder(articleStatus, nightMode);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index items.size(): with 4 items, positions 0 to 3 are articles and 4
        // is the footer. An empty list has a count of 0, so it never reaches this branch.
        if (items.size() > 0 && position == items.size()) {
            return TYPE_FOOTER;
        } else {
            return items.get(position).getType();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 items give a count of 5 and 0 items give 0, so an empty list shows no
        // footer.
        return items.size() > 0 ? items.size() + 1 : 0;
    }

    /**
     * Keeps the given list itself, which remove later mutates, and sends no change notification,
     * so the caller must refresh the view.
     */
    public void setItems(List<UserArticleStatus> items) {
        removeAllPending();
        this.items = items;
    }

    /**
     * Marks an item only once; a repeated call for the same item neither adds a duplicate nor
     * redraws the row.
     */
    public void pendingRemoval(int position) {
        final UserArticleStatus item = items.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw the row in its pending-removal state
            this.notifyItemChanged(position);
        }
    }

    /**
     * Drops the pending mark first so the removed item is not left in the list that
     * getRemovedItems returns.
     */
    public void remove(int position) {
        UserArticleStatus item = items.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public int getNumPendingRemoval() {
        return itemsPendingRemoval.size();
    }

    /**
     * Each notifyItemChanged only schedules a rebind, so by the time rows rebind the pending list
     * is empty and they bind as visible.
     */
    public void restoreAllPending() {
        for (UserArticleStatus item : itemsPendingRemoval) {
            notifyItemChanged(items.indexOf(item));
        }
        itemsPendingRemoval.clear();
    }

    /**
     * Clears the marks without any notification, so rows already drawn hidden stay hidden until
     * they are rebound.
     */
    public void removeAllPending() {
        itemsPendingRemoval.clear();
    }

    @Override
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the live pending list rather than a copy, so later clears empty what the caller
     * holds.
     */
    public List<UserArticleStatus> getRemovedItems() {
        return itemsPendingRemoval;
    }

    static class ArticleActivityHolder extends BaseViewHolder {

        StreamModuleView panel;

        ArticleActivityHolder(View itemView) {
            super(itemView);
            initViews(itemView);

        }

        /**
         * Caps the time-and-blurb text at the max_lines integer resource and ends longer text with
         * an ellipsis.
         */
        public void initViews(View v) {
            panel = v.findViewById(R.id.sf_module_text_panel);
            TextView textView = panel.getTimeAndBlurbView();
            textView.setMaxLines(v.getResources().getInteger(com.lorvalor.android.articles.R.integer.max_lines));
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        public void bindHolder(UserArticleStatus item, boolean nightMode) {
            panel.setNightMode(nightMode);
            panel.setHeadline(item.getHeadline());
            panel.setTime(item.getTimeStamp());
            panel.setLabelAndByline("", item.getByLine());
            panel.setBlurb(item.getSummary());
        }
    }

    private class MenuSavedPhotoItemHolder extends UserArticleStatusAdapter.ArticleActivityHolder {
        MenuSavedPhotoItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View v) {
            // The base constructor calls initViews, so this override runs during construction and
            // sets panel to the photo panel before any binding.
            panel = (ImageStreamModule) v.findViewById(R.id.sf_module_phone_panel);
            TextView textView = panel.getTimeAndBlurbView();
            textView.setMaxLines(v.getResources().getInteger(com.lorvalor.android.articles.R.integer.max_lines));
            textView.setEllipsize(TextUtils.TruncateAt.END);

        }

        @Override
        public void bindHolder(UserArticleStatus item, boolean nightMode) {
            // Binds the shared text fields first, then sets a square aspect ratio and loads the
            // image through the adapter's loader.
            super.bindHolder(item, nightMode);

            ImageStreamModule imageStreamModule = (ImageStreamModule) panel;
            imageStreamModule.setAspectRatio(1f);
            imageStreamModule.setImageUrl(item.getImageUrl(), imageLoader, false);
        }
    }

    /**
     * Used directly for the footer row, which has no data to bind.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }
    }

}
