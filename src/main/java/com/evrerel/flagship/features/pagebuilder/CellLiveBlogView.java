/*
 * Builds two stacked TextViews, label then headline, in the constructor and fills them in setItem
 * from a Feature: the feature's label text and the headline of its first item. The service url
 * passed to setItem is kept for getServiceUrl.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.lorvalor.android.sections.R;

/**
 * A live blog promo: its label (the label text is kept as tag) and the blog headline.
 */
public class CellLiveBlogView extends LinearLayout {

    public interface LiveBlogItemClickListener {
        void onLiveBlogItemClick(String postPath);
    }

    private final TextView label;
    private final TextView headline;
    private LiveBlogItemClickListener blogItemClickListener;
    private String serviceUrl;

    public CellLiveBlogView(Context context) {
        this(context, null);
    }

    public CellLiveBlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setId(R.id.label);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headline = new TextView(context);
        headline.setId(R.id.headline);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The feature and its item list are dereferenced without checks, so both must be non-null. The
     * label is set to GONE when its text is null or empty, which lets the headline move up.
     */
    public void setItem(Feature feature, boolean nightMode, String serviceUrl) {
        this.serviceUrl = serviceUrl;
        final String labelText = feature.getLabel() == null ? null : feature.getLabel().getText();
        label.setText(labelText);
        label.setTag(labelText);
        label.setVisibility(TextUtils.isEmpty(labelText) ? GONE : VISIBLE);
        String headlineText = null;
        // Only the first item counts, and only when it is a FeatureItem with a headline; an empty
        // list or any other item type leaves the headline text null.
        if (!feature.getItems().isEmpty()) {
            final BaseFeatureItem first = feature.getItems().get(0);
            if (first instanceof FeatureItem && ((FeatureItem) first).getHeadline() != null) {
                headlineText = ((FeatureItem) first).getHeadline().getText();
            }
        }
        headline.setText(headlineText);
        // Both text colors are set on every call, white in night mode and black otherwise, so a
        // view bound again picks up the current mode.
        headline.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
        label.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
    }

    public void setBlogItemClickListener(LiveBlogItemClickListener listener) {
        this.blogItemClickListener = listener;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
