/*
 * Binds a list row for a live-video item. The text comes from the first feature item's label and
 * headline, the thumbnail is its promo image, and a click hands the item and that feature item's
 * link URL to the environment. Items of any other type get only the base binding, the night-mode
 * text colour and empty text.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveVideoItemPageBuilder;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.text.TypefaceCache;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

@Deprecated
public class LiveVideoBarViewHolder extends PopupHolder {

    private final TextView text;
    private final NetworkAnimatedImageView image;
    /**
     * Loaded on the first live-video bind and reused by this holder on later binds.
     */
    private Typeface franklinTypefaceBold = null;

    public LiveVideoBarViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.live_video_text);
        image = itemView.findViewById(R.id.image_live_video_thumbnail);
    }

    @Override
    protected void bind(final Item item, int position) {
        super.bind(item, position);
        // Colour and empty text are reset on every bind so a recycled row never shows old text;
        // for live-video items the nested bind then switches the colour to white.
        boolean nightModeEnabled = getEnvironment().isNightModeEnabled();
        text.setTextColor(ContextCompat.getColor(itemView.getContext(), nightModeEnabled ? R.color.popup_text_night : R.color.popup_text));
        text.setText("");
        if (item instanceof LiveVideoItemPageBuilder) {
            LiveVideoItemPageBuilder liveVideoItemPageBuilder = (LiveVideoItemPageBuilder) item;
            bind(liveVideoItemPageBuilder);
            final String articleUrl = getUrl(liveVideoItemPageBuilder);
            // When there is no link URL, no listener is set by this bind.
            if (articleUrl != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final item and URL captured here are the ones reported when the row
                        // is tapped.
                        getEnvironment().onLiveVideoClicked(item, articleUrl);
                    }
                });
            }
        }
    }

    private void bind(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
        String text = getText(liveVideoItemPageBuilder);
        this.text.setText(text);
        if (franklinTypefaceBold == null) {
            franklinTypefaceBold = TypefaceCache.getTypeface(itemView.getContext(), "OpenSans-Bold.ttf");
        }
        this.text.setTypeface(franklinTypefaceBold);
        this.text.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
        if (image != null) {
            // Receives null when the first item has no usable promo image.
            image.setImageUrl(getImageUrl(liveVideoItemPageBuilder), getEnvironment().getImageLoader());
        }
    }

    /**
     * Looks only at the first item, which must be a FeatureItem whose media has a non-empty promo
     * URL; every other case returns null, including an empty list.
     */
    private String getImageUrl(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
        List<BaseFeatureItem> items = liveVideoItemPageBuilder.getItems();
        if (items.size() > 0) {
            BaseFeatureItem baseFeatureItem = items.get(0);
            if (baseFeatureItem instanceof FeatureItem) {
                FeatureItem featureItem = (FeatureItem) baseFeatureItem;
                Media media = featureItem.getMedia();
                if (media != null && !TextUtils.isEmpty(media.getPromoImageURL())) {
                    return media.getPromoImageURL();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first feature item's link URL without consulting its media. It gives null for an
     * empty list, a non-FeatureItem first entry or a missing link, and it may pass on a null from
     * link.getUrl().
     */
    private String getUrl(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
        List<BaseFeatureItem> items = liveVideoItemPageBuilder.getItems();
        if (items.size() > 0) {
            BaseFeatureItem baseFeatureItem = items.get(0);
            if (baseFeatureItem instanceof FeatureItem) {
                FeatureItem featureItem = (FeatureItem) baseFeatureItem;
                Link link = featureItem.getLink();
                if (link != null) {
                    return link.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Joins label and headline with one space, so label "LIVE" and headline "Debate" give "LIVE
     * Debate". An empty label gives "Debate", and a missing headline gives "" even when a label
     * exists.
     */
    private String getText(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
        StringBuilder sb = new StringBuilder();
        List<BaseFeatureItem> items = liveVideoItemPageBuilder.getItems();
        if (items.size() > 0) {
            BaseFeatureItem baseFeatureItem = items.get(0);
            if (baseFeatureItem instanceof FeatureItem) {
                FeatureItem featureItem = (FeatureItem) baseFeatureItem;
                Headline headline = featureItem.getHeadline();
                if (headline != null) {
                    // The label is null when the item has no label object, which TextUtils.isEmpty
                    // treats as empty.
                    String label = liveVideoItemPageBuilder.getLabel() == null ? null : liveVideoItemPageBuilder.getLabel().getText();
                    if (!TextUtils.isEmpty(label)) {
                        sb.append(label).append(" ");
                    }
                    sb.append(headline.getText());
                    return sb.toString();
                }
            }
        }
        return "";
    }
}
