/*
 * Shows a video entry with a preview image, an inline title and a caption, and when the item
 * carries a Connatix player id it embeds an ElementsPlayer in the row. bind wires the row click to
 * onVideoClicked and fills the title, image and caption. It calls initConnatixPlayer last, which
 * shows the media slot and hides the caption, overriding what the earlier steps set. The holder is
 * also the player's listener, receiving its events through the three ConnatixPlayerListener
 * methods. resetPlayableMediaState hides and empties the views and skips any that are null.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quadator.connatixplayersdk.external.AppSettings;
import com.quadator.connatixplayersdk.external.ConnatixPlayerListener;
import com.quadator.connatixplayersdk.external.Customization;
import com.quadator.connatixplayersdk.external.ElementsConfig;
import com.quadator.connatixplayersdk.external.ElementsPlayer;
import com.quadator.connatixplayersdk.external.NextVideoMode;
import com.quadator.connatixplayersdk.external.PlaybackMode;
import com.quadator.connatixplayersdk.external.PlayerEvent;
import com.quadator.connatixplayersdk.external.PlayerSettings;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

public class PlayableMediaViewHolder extends ArticleContentViewHolder implements ConnatixPlayerListener {
  private final String TAG = "PlayableMediaHolder";
  private View typePanel;
  private TextView titleView;
  private ProportionalLayout mediaSlotView;
  private NetworkAnimatedImageView imageView;
  private ImageView playOverLay;
  private TextView captionView;
  /**
   * Holds the player from the latest initConnatixPlayer call, so the next call can detach it
   * before adding a new one.
   */
  private ElementsPlayer connatixPlayer;
  private LinearLayout connatixPlayerContainer;
  private ConstraintLayout connatixConstraintContainer;

  public PlayableMediaViewHolder(View itemView) {
    super(itemView);

    typePanel = itemView.findViewById(R.id.article_media_type_panel);
    mediaSlotView = (ProportionalLayout) itemView.findViewById(R.id.article_media_slot);
    imageView = (NetworkAnimatedImageView) itemView.findViewById(R.id.article_media_image);
    captionView = (TextView) itemView.findViewById(R.id.article_media_caption);
    titleView = (TextView) itemView.findViewById(R.id.article_media_type_title);
    playOverLay = (ImageView) itemView.findViewById(R.id.video_overlay);
    //setting logo as invisible
    ImageView logo = itemView.findViewById(R.id.logo);
    logo.setVisibility(View.GONE);
    connatixPlayerContainer = itemView.findViewById(R.id.connatix_player_layout);
    connatixConstraintContainer = itemView.findViewById(R.id.connatix_constraint_container);
  }

  /**
   * The handler is read again on every tap; a null handler ignores the tap, and index 0 is always
   * passed.
   */
  private void setOnClickListeners(final RecyclerAdapterHelper helper, final PlayableMediaItem playableMediaContentItem) {
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (helper.getArticleItemsClickProvider().getArticleItemsClick() != null) {
          helper.getArticleItemsClickProvider().getArticleItemsClick().onVideoClicked(playableMediaContentItem, 0);
        }
      }
    });
  }

  @Override
  public void bind(Object item, int position, RecyclerAdapterHelper helper) {
    super.bind(item, position, helper);

    final PlayableMediaItem playableMediaContentItem = (PlayableMediaItem) item;
    setOnClickListeners(helper, playableMediaContentItem);
    Context context = itemView.getContext();
    String connatixPlayerId = playableMediaContentItem.getConnatixPlayerId();
    String connatixMediaId = playableMediaContentItem.getConnatixMediaId();
    String imageUrl = playableMediaContentItem.getVideoImage();
    CharSequence caption = playableMediaContentItem.getVideoCaption();

    String inlineTitle = null;
    String titleText = context.getString(R.string.article_inline_title_video);

    // When the layout has a type panel, the title goes into its own view. Without one, the title
    // becomes a "Title: " prefix that is handed to getCaption instead.
    if (typePanel != null) {
      setVisibility(typePanel, View.VISIBLE);
      titleView.setText(helper.getInlineTitle(titleText));
    } else if (titleText != null) {
      inlineTitle = titleText + ": ";
    }

    setVisibility(imageView, View.VISIBLE);
    // The listener is set before setImageUrl. Once the image loads, the play overlay appears and
    // the media slot width switches to WRAP_CONTENT.
    imageView.setImageLoadListener(new NetworkAnimatedImageView.ImageLoadListener() {
      @Override
      public void onImageLoad() {
        playOverLay.setVisibility(View.VISIBLE);
        mediaSlotView.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
      }
    });

    if (imageUrl != null && imageUrl.length() > 0) {
      imageView.setImageUrl(imageUrl, helper.getImageLoader());
      setVisibility(mediaSlotView, View.VISIBLE);
      helper.setMediaSlotAspectRatio(playableMediaContentItem.getPreviewWidth(),
          playableMediaContentItem.getPreviewHeight(), mediaSlotView);
    } else {
      setVisibility(mediaSlotView, View.GONE);
    }

    // inlineTitle is null whenever the type panel exists, so in that case no title prefix is
    // passed.
    caption = helper.getCaption(caption, inlineTitle);
    if (caption != null) {
      captionView.setText(caption);
      setVisibility(captionView, View.VISIBLE);
    } else {
      setVisibility(captionView, View.GONE);
    }

    // A null or blank player id skips the player and leaves the static preview set up above.
    if(connatixPlayerId!=null && !connatixPlayerId.isBlank())
      initConnatixPlayer(connatixPlayerId, connatixMediaId, context);
  }

  /**
   * Builds a new player on each call. Any previous player is detached first, and the new one is
   * added at index 0 of the container with match-parent params. It is configured with the player
   * and media ids and set to report all events to this holder.
   */
  public void initConnatixPlayer(String playerId, String mediaId, Context context) {
    if (connatixPlayer != null) {
      connatixPlayerContainer.removeView(connatixPlayer);
    }
    connatixPlayer = new ElementsPlayer(context, PlayableMediaViewHolder.this);
    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setVisibility(connatixPlayer, View.VISIBLE);
    setVisibility(connatixPlayerContainer,
        View.VISIBLE);
    setVisibility(connatixConstraintContainer,View.VISIBLE);
    connatixPlayer.setLayoutParams(params);
    connatixPlayerContainer.addView(connatixPlayer, 0);

    // Only the player id, the two settings objects and the media id are supplied; every argument
    // after the media id is null.
    ElementsConfig config = new ElementsConfig(playerId, "",
        getConnatixAppSettings(), getConnatixPlayerSettings(),
        mediaId, null, null, null,
        null, null, null, null, null);
    connatixPlayer.setConfig(config);
    connatixPlayer.listenForAllEvents();
    setVisibility(mediaSlotView, View.VISIBLE);
    // Hidden even if bind just showed it, so rows with an embedded player never show the caption.
    setVisibility(captionView,View.GONE);
    connatixConstraintContainer.setVisibility(View.VISIBLE);
  }

  private AppSettings getConnatixAppSettings() {
    return new AppSettings("", "", List.of("news"),
        true, false, "", null,
        null);
  }

  /**
   * Scroll-to-play playback with the NEXT next-video mode and a Customization built from true, 16
   * and 9; every other setting is null.
   */
  private PlayerSettings getConnatixPlayerSettings() {
    return new PlayerSettings(PlaybackMode.SCROLL_TO_PLAY, null,
        NextVideoMode.NEXT,
        new Customization(true, 16, 9, null, null, null,
            null, null, null, null,
            null, null, null, null, null, null),
        null, null,
        null, null, null, null,
        null, null, null,
        null);

  }

  /**
   * Returns each view to a hidden, empty state and clears the image by passing an empty URL to the
   * helper's loader. Null views are skipped. The player object is only hidden, and it stays
   * attached to its container.
   */
  public void resetPlayableMediaState(RecyclerAdapterHelper helper) {
    setVisibility(typePanel, View.GONE);
    setTextViewText(titleView, "");
    setVisibility(playOverLay, View.GONE);
    setVisibility(mediaSlotView, View.GONE);
    if (imageView != null) {
      imageView.setImageUrl("", helper.getImageLoader());
      setVisibility(imageView, View.GONE);
    }
    setVisibility(captionView, View.GONE);
    setTextViewText(captionView, "");

    if(connatixPlayer!=null)
      setVisibility(connatixPlayer,View.GONE);
    if(connatixPlayerContainer!=null)
      setVisibility(connatixPlayerContainer,View.GONE);
    if(connatixConstraintContainer!=null)
      setVisibility(connatixConstraintContainer,View.GONE);
  }

  /**
   * A visibility setter that accepts null, so the holder also works with layouts that lack
   * optional views such as the type panel.
   */
  private void setVisibility(View v, int visibility) {
    if (v != null) {
      v.setVisibility(visibility);
    }
  }

  private void setTextViewText(TextView textView, String text) {
    if (textView != null) {
      textView.setText(text);
    }
  }

  /**
   * Only the row click listener is cleared; the embedded player stays in its container.
   */
  @Override
  public void unbind() {
    itemView.setOnClickListener(null);
  }
  @Override
  public void receivedConnatixEvent(
      @NonNull PlayerEvent playerEvent) {
    Log.d(TAG,"Event Type: " + playerEvent.getType().getValue() + "payload: " + playerEvent.getPayload());
  }

  /**
   * HTML strings and connection changes from the player are ignored.
   */
  @Override
  public void receivedHTMLString(@Nullable String html) {
  }

  @Override
  public void onConnectionChange(boolean connected) {
  }
}
