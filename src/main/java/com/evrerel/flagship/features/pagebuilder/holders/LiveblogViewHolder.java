/*
 * Binds a feature cell whose first item is a live-blog item into an embedded CellLiveBlogView, and
 * routes its clicks to the section environment. bind checks that first item and hides the whole
 * row when it does not fit. Otherwise bind stores the item in blogItem, which all three click
 * paths read to build URLs: the whole row, the label and an individual post. Post clicks come back
 * through onLiveBlogItemClick, because init registers this holder as the child view's listener.
 * Night mode is copied into a static flag on AndroidLiveCache before the child view is filled.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrerel.flagship.features.pagebuilder.CellLiveBlogView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveBlogFeatureItem;
import com.lorvalor.android.androidlive.cache.AndroidLiveCache;
import com.lorvalor.android.androidlive.util.LogUtil;
import com.lorvalor.android.sections.R;

public class LiveblogViewHolder extends SectionLayoutView.VH implements CellLiveBlogView.LiveBlogItemClickListener {
    private final CellLiveBlogView cellLiveBlogView;
    /**
     * Assigned only when bind finds a live-blog item; when the row is hidden, it keeps whatever an
     * earlier bind stored.
     */
    private LiveBlogFeatureItem blogItem; //hold a reference to the item for access to link

    public LiveblogViewHolder(View itemView) {
        super(itemView);
        // Static flag on the library logger, so every construction of this holder switches debug
        // logging off for all users of LogUtil.
        LogUtil.DEBUG = false;
        Log.d("Liveblogviewholder", "constructor " + isInInitState());
        cellLiveBlogView = (CellLiveBlogView) itemView.findViewById(R.id.cell_live_blog_view);
    }

    @Override
    protected void bind(Item item, int position) {
        Log.d("Liveblogviewholder", "bind " + isInInitState());
        super.bind(item, position);

        boolean nightModeEnabled = getEnvironment().isNightModeEnabled();
        Feature feature = (Feature) item;
        // Only the first item is inspected; an empty item list or a different first item type
        // leaves the row in the list but collapsed with GONE.
        if (!feature.getItems().isEmpty() && feature.getItems().get(0) instanceof LiveBlogFeatureItem) {
            itemView.setVisibility(View.VISIBLE);
            // Shared static state: every live-blog bind overwrites it with the environment's
            // current night mode.
            AndroidLiveCache.IS_NIGHT_MODE = nightModeEnabled;
            blogItem = (LiveBlogFeatureItem) feature.getItems().get(0);
            init(feature);
            // A fresh listener is attached on each bind; openLiveBlog reads blogItem at click
            // time, so it follows the most recently bound item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLiveBlog();
                }
            });

        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void unbind() {
        Log.d("Liveblogviewholder", "unbind " + isInInitState());
        super.unbind();
    }

    /**
     * Passes the environment's live-blog service URL along with the feature, and registers this
     * holder for post clicks. It then wires the view with id R.id.label inside the child view,
     * which must exist or setOnClickListener throws NullPointerException.
     */
    private void init(Feature feature) {
        boolean nightModeEnabled = getEnvironment().isNightModeEnabled();
        cellLiveBlogView.setItem(feature, nightModeEnabled, getEnvironment().getLiveBlogServiceURL());
        cellLiveBlogView.setBlogItemClickListener(this);
        View labelView = cellLiveBlogView.findViewById(R.id.label);
        labelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SectionLayoutView.Environment environment = getEnvironment();
                if (environment == null) {
                    return;
                }
                String labelText;
                // Label text comes from the view's tag, and only when that tag is a String; any
                // other tag reports null.
                if (v.getTag() instanceof String) {
                    labelText = v.getTag().toString();
                } else {
                    labelText = null;
                }
                String liveBlogUrl = null;
                if (blogItem != null && blogItem.getLink() != null) {
                    liveBlogUrl = blogItem.getLink().getUrl();
                }

                // Unlike the row click, the label reports the raw link URL, without the trailing
                // slash added by getLiveBlogUrl.
                environment.onLabelClicked(labelText, liveBlogUrl);
            }
        });
    }

    private void openLiveBlog() {
        SectionLayoutView.Environment environment = getEnvironment();
        if (null != environment && null != blogItem) {
            environment.onLiveBlogClicked(getLiveBlogUrl(blogItem));
        }
    }

    /**
     * Returns null for a missing link or an empty URL; otherwise appends "/" only when it is
     * absent, so "blog/live" becomes "blog/live/" and "blog/live/" stays unchanged.
     */
    private String getLiveBlogUrl(LiveBlogFeatureItem item) {
        Link link = item.getLink();
        if (link == null || TextUtils.isEmpty(link.getUrl())) {
            return null;
        }

        String liveBlogUrl = link.getUrl();

        if (!liveBlogUrl.endsWith("/")) {
            liveBlogUrl = liveBlogUrl + "/";
        }

        return liveBlogUrl;

    }

    /**
     * Invoked by CellLiveBlogView through the listener set in init. postPath is appended to the
     * normalised base, so base "blog/live/" with postPath "p1" gives "blog/live/p1". A null base
     * sends null, not the bare path.
     */
    @Override
    public void onLiveBlogItemClick(String postPath) {
        SectionLayoutView.Environment environment = getEnvironment();
        if (null != environment && null != blogItem) {
            String liveBlogUrl = getLiveBlogUrl(blogItem);
            environment.onLiveBlogClicked(liveBlogUrl == null ? null : liveBlogUrl + postPath);
        }
    }
}
