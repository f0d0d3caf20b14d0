/*
 * Binds a list row for a live-video item. The text comes from the first feature item's label and
 * headline, the thumbnail is its promo image, and a click hands the item and a target URL to the
 * environment. The target is the media URL when one is present, otherwise the link URL. Items of
 * any other type get only the base binding, the night-mode text colour and empty text.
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

public class LiveVideoViewHolder extends PopupHolder {

  private final TextView text;
  private final NetworkAnimatedImageView image;
  /**
   * Loaded on the first live-video bind and reused by this holder afterwards.
   */
  private Typeface franklinTypefaceBold = null;

  public LiveVideoViewHolder(View itemView) {
    super(itemView);
    text = itemView.findViewById(R.id.live_video_text);
    image = itemView.findViewById(R.id.image_live_video_thumbnail);
  }

  @Override
  protected void bind(final Item item, int position) {
    super.bind(item, position);
    // Reset on every bind so a recycled row drops old text; for live-video items the nested bind
    // then sets the colour to white.
    boolean nightModeEnabled = getEnvironment().isNightModeEnabled();
    text.setTextColor(ContextCompat.getColor(itemView.getContext(), nightModeEnabled ? R.color.popup_text_night : R.color.popup_text));
    text.setText("");
    if (item instanceof LiveVideoItemPageBuilder) {
      LiveVideoItemPageBuilder liveVideoItemPageBuilder = (LiveVideoItemPageBuilder) item;
      bind(liveVideoItemPageBuilder);
      final String articleUrl = getUrl(liveVideoItemPageBuilder);
      // With no target URL, this bind sets no listener.
      if (articleUrl != null) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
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
      // Null is passed when the first item has no usable promo image.
      image.setImageUrl(getImageUrl(liveVideoItemPageBuilder), getEnvironment().getImageLoader());
    }
  }

  /**
   * Only the first item counts; it must be a FeatureItem whose media has a non-empty promo URL,
   * and otherwise the result is null.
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
   * Prefers the first feature item's non-empty media URL and falls back to its link URL. For
   * example, media URL "v1" and link URL "a1" give "v1", and an empty media URL gives "a1". The
   * result is null for an empty list, a non-FeatureItem first entry, or no media URL and no link.
   */
  private String getUrl(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
    List<BaseFeatureItem> items = liveVideoItemPageBuilder.getItems();
    if (items.size() > 0) {
      BaseFeatureItem baseFeatureItem = items.get(0);
      if (baseFeatureItem instanceof FeatureItem) {
        FeatureItem featureItem = (FeatureItem) baseFeatureItem;
        Media media = featureItem.getMedia();
        if (media != null && !TextUtils.isEmpty(media.getUrl())) {
          return media.getUrl();
        }
        Link link = featureItem.getLink();
        if (link != null) {
          return link.getUrl();
        }
      }
    }
    return null;
  }

  /**
   * Label "LIVE" and headline "Debate" give "LIVE Debate"; an empty label gives "Debate", and no
   * headline gives "".
   */
  private String getText(@NonNull LiveVideoItemPageBuilder liveVideoItemPageBuilder) {
    StringBuilder sb = new StringBuilder();
    List<BaseFeatureItem> items = liveVideoItemPageBuilder.getItems();
    if (items.size() > 0) {
      BaseFeatureItem baseFeatureItem = items.get(0);
      if (baseFeatureItem instanceof FeatureItem) {
        FeatureItem featureItem = (FeatureItem) baseFeatureItem;
        Headline headline = featureItem.getHeadline();
        // Read before the headline check but used only when a headline exists; it is null when the
        // item has no label object.
        String label = liveVideoItemPageBuilder.getLabel() == null ? null : liveVideoItemPageBuilder.getLabel().getText();
        if (headline != null) {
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
