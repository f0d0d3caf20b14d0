/*
 * Binds an Instagram post row: it picks the preview image and caption from either the video fields
 * or the photo fields of the item, loads the preview with Picasso, and shows the caption and
 * author handle only when they are non-blank. The video flag set at the start of bind drives three
 * later steps: which fields are read, whether the play overlay appears after the image loads, and
 * whether the row gets a click listener. unbind clears that listener so a reused holder does not
 * keep the previous item's action.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.lorvalor.android.articles.R;

public class InstagramPostViewHolder extends ArticleContentViewHolder {

    private final ImageView playOverLay;
    private final TextView captionView;
    private final TextView userNameView;
    private final FrameLayout photoSlot;
    private final ImageView imageView;

    public InstagramPostViewHolder(View itemView) {
        super(itemView);
        playOverLay = (ImageView) itemView.findViewById(R.id.video_overlay);
        captionView = (TextView) itemView.findViewById(R.id.article_media_caption);
        userNameView = (TextView) itemView.findViewById(R.id.username);
        photoSlot = itemView.findViewById(R.id.photo_slot);
        imageView = (ImageView) itemView.findViewById(R.id.article_media_image);
    }

    @Override
    public void bind(final Object item, final int position, final RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);

        // Final so the Picasso callback and the click listener below can read it; true only when
        // the item reports a video.
        final boolean isVideo;
        String imageUrl;
        CharSequence caption;

        final InstagramPlayableItem contentItem = (InstagramPlayableItem) item;

        if (!contentItem.hasVideo()) {
            isVideo = false;
            imageUrl = contentItem.getSurfaceUrl();
            caption = helper.getCaption(contentItem.getImageCaption(), null);
        } else {
            isVideo = true;
            imageUrl = contentItem.getVideoImage();
            caption = helper.getCaption(contentItem.getVideoCaption(), null);
        }

        final String handle = contentItem.getAuthorName();

        // Reset first because bind can run again on the same holder; the overlay is made visible
        // only from onSuccess, so a photo item or a failed load leaves it hidden.
        playOverLay.setVisibility(View.GONE);

        // load preview image
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            // Reached only when the URL has at least one non-whitespace character; a null or
            // whitespace-only URL collapses the whole slot in the else branch.
            photoSlot.setVisibility(View.VISIBLE);
            Picasso.with(imageView.getContext())
                    .load(imageUrl)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (isVideo) {
                                playOverLay.setVisibility(View.VISIBLE);
                            }
                        }

                        // Load failures are ignored, so the play overlay stays hidden.
                        @Override
                        public void onError() {
                        }
                    });

        } else {
            photoSlot.setVisibility(View.GONE);
        }
        // caption
        if (caption != null && caption.toString().trim().length() > 0) {
            captionView.setText(caption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setVisibility(View.GONE);
        }
        //Handle
        if (handle != null && handle.trim().length() > 0) {
            // One span covers the whole handle, from 0 to its length; a 9-character handle gets a
            // span over indices 0 to 9.
            final SpannableString spannable = SpannableString.valueOf(handle);
            spannable.setSpan(new GlobalFontAdjustmentSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.setText(spannable);
            userNameView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setVisibility(View.GONE);
        }
        // Only video rows get a listener. It reads the click handler again on every tap, does
        // nothing while the provider returns null, and always passes index 0.
        if (isVideo) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (helper.getArticleItemsClickProvider().getArticleItemsClick() != null) {
                        helper.getArticleItemsClickProvider().getArticleItemsClick().onVideoClicked(contentItem, 0);
                    }
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Drops the listener that bind sets for video rows.
        super.unbind();
        itemView.setOnClickListener(null);
    }
}
