/*
 * Binds one embedded tweet into its row: the author names, the text and the date are written as
 * text, and the profile photo and the photo or video preview are loaded through Picasso. Click
 * listeners are set again on each bind and look up the click handler through the adapter helper
 * only when a tap happens, so a handler that arrives after binding is still used. A tap on the
 * preview plays the tweet's video, and a tap elsewhere on the row opens the tweet's page as a
 * link.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.json.TweetItem;
import com.lorvalor.android.articles.R;
import com.squareup.picasso.Picasso;

/**
 * Shows an embedded tweet: author, text, date and its photo or video preview. Tapping the tweet
 * opens it; tapping a video preview plays the video.
 */
public class TweetViewHolder extends ArticleContentViewHolder {

    /**
     * Format with two placeholders, filled with the screen name and then the tweet id.
     */
    private static final String TWEET_URL = "https://twitter.com/%s/status/%s";

    private final ImageView profilePhoto;
    private final TextView realName;
    private final TextView screenName;
    private final TextView text;
    private final TextView dateTime;
    private final ImageView mediaImage;
    private final ImageView videoOverlay;

    public TweetViewHolder(View itemView) {
        super(itemView);
        profilePhoto = itemView.findViewById(R.id.profile_photo);
        realName = itemView.findViewById(R.id.real_name);
        screenName = itemView.findViewById(R.id.screen_name);
        text = itemView.findViewById(R.id.tweets);
        dateTime = itemView.findViewById(R.id.dateTime);
        mediaImage = itemView.findViewById(R.id.article_media_image);
        videoOverlay = itemView.findViewById(R.id.video_overlay);
    }

    @Override
    public void bind(final Object item, final int position, final RecyclerAdapterHelper helper) {
        // The base class binds first, so the fields set here are applied on top of whatever it
        // sets.
        super.bind(item, position, helper);
        final TwitterItem tweet = (TwitterItem) item;

        realName.setText(tweet.getUserName());
        // The at sign is added only when there is a screen name, so an empty name leaves the field
        // blank instead of a lone at sign.
        screenName.setText(TextUtils.isEmpty(tweet.getUserScreenName()) ? "" : "@" + tweet.getUserScreenName());
        text.setText(tweet.getText());
        dateTime.setText(tweet.getCreatedAt());

        if (!TextUtils.isEmpty(tweet.getProfileImageUrl())) {
            Picasso.with(itemView.getContext()).load(tweet.getProfileImageUrl()).into(profilePhoto);
        } else {
            // A recycled row may still have a photo request pending from an earlier tweet;
            // cancelling it and clearing the image keeps the old author's photo from appearing on
            // this row.
            Picasso.with(itemView.getContext()).cancelRequest(profilePhoto);
            profilePhoto.setImageDrawable(null);
        }

        // A tweet counts as a video only when its source is a TweetItem that reports a video; any
        // other source is treated as a photo tweet.
        final boolean isVideo = tweet.getSource() instanceof TweetItem && ((TweetItem) tweet.getSource()).isTweetVideo();
        // Videos show their still image, and other tweets show their media URL; when the chosen
        // URL is empty, the preview is hidden.
        final String previewUrl = isVideo ? tweet.getVideoImage() : tweet.getMediaUrl();
        if (!TextUtils.isEmpty(previewUrl)) {
            mediaImage.setVisibility(View.VISIBLE);
            Picasso.with(itemView.getContext()).load(previewUrl).into(mediaImage);
        } else {
            mediaImage.setVisibility(View.GONE);
        }
        // The play overlay appears only when a video preview is actually shown, so a video with no
        // still image shows neither the overlay nor the image.
        videoOverlay.setVisibility(isVideo && !TextUtils.isEmpty(previewUrl) ? View.VISIBLE : View.GONE);

        mediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArticleItemsClick click = helper.getArticleItemsClickProvider() == null ? null
                        : helper.getArticleItemsClickProvider().getArticleItemsClick();
                // Taps on a photo preview do nothing here; only video previews are passed on,
                // together with this row's bound position.
                if (click != null && isVideo) {
                    click.onVideoClicked(tweet, position);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArticleItemsClick click = helper.getArticleItemsClickProvider() == null ? null
                        : helper.getArticleItemsClickProvider().getArticleItemsClick();
                // Without a tweet id no link can be built, so the tap is ignored.
                if (click != null && !TextUtils.isEmpty(tweet.getIdStr())) {
                    click.onLinkClick(String.format(TWEET_URL, tweet.getUserScreenName(), tweet.getIdStr()));
                }
            }
        });
    }
}
