/*
 * Binds an inline media item with an optional type title, link button, photo credit and a
 * collapsible caption. bind hides the media parts when the data is not a MediaItem. Otherwise it
 * fills the title, credit, image slot and caption and sets the click listeners, which unbind
 * clears. After layout, truncateCaption collapses the caption to one line, keeps the visible
 * prefix in captionText and returns the rest for remainingCaption. The caption's click listener
 * switches between the full text and the truncated form.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

public class FullWidthMediaViewHolder extends ArticleContentViewHolder {

    public final NetworkAnimatedImageView imageView;
    private final View typePanel;
    private final View graphicButton;
    private final TextView titleView;
    /**
     * captionText and remainingCaption are written by truncateCaption and read by the caption
     * click listener. They hold the caption this holder truncated most recently.
     */
    private String captionText = "";
    private String remainingCaption = "";
    private final TextView captionView;
    private final TextView photoCreditView;
    private SpannableStringBuilder photoCreditString;
    private final ProportionalLayout mediaSlotView;

    public FullWidthMediaViewHolder(@NonNull View itemView) {
        super(itemView);
        typePanel = itemView.findViewById(R.id.article_media_type_panel);
        graphicButton = itemView.findViewById(R.id.article_media_graphic_btn);
        titleView = itemView.findViewById(R.id.article_media_type_title);
        mediaSlotView = itemView.findViewById(R.id.article_media_slot);
        imageView = itemView.findViewById(R.id.article_media_image);
        captionView = itemView.findViewById(R.id.article_media_caption);
        photoCreditView = itemView.findViewById(R.id.article_photo_credit_text);
        // The video overlay and logo are hidden here once, and bind never touches them, so this
        // holder never shows them.
        ImageView imageview = itemView.findViewById(R.id.video_overlay);
        imageview.setVisibility(View.GONE);
        ImageView logo = itemView.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
    }

    @Override
    public void bind(final Object data, final int i, @NonNull final RecyclerAdapterHelper helper) {
        super.bind(data, i, helper);
        // Non-media data hides the panels, slot and caption and returns before any listener is
        // set.
        if (!(data instanceof MediaItem)) {
            graphicButton.setVisibility(View.GONE);
            typePanel.setVisibility(View.GONE);
            titleView.setText(null);
            mediaSlotView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            return;
        }
        final MediaItem item = (MediaItem) data;
        Context context = itemView.getContext();
        String title = null;
        // A type title is chosen only when the item asks for it: "video" gets the video string,
        // and every other type gets the graphic string.
        if (item.shouldShowTitle()) {
            if ("video".equals(item.getType())) {
                title = context.getString(R.string.article_inline_title_video);
            } else {
                title = context.getString(R.string.article_inline_title_graphic);
            }
        }
        titleView.setText("");
        final String linkUrl = item.getLinkUrl();
        // The listener captures linkUrl from this bind, so a recycled holder reports the current
        // item's link.
        if (graphicButton != null) {
            graphicButton.setVisibility(linkUrl == null ? View.GONE : View.VISIBLE);
            graphicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.getArticleItemsClickProvider().getArticleItemsClick().onLinkClick(linkUrl);
                }
            });
        }
        // When the layout has a type panel, its visibility follows whether a title was chosen.
        // Without one, only a GalleryParentItem supplies a title, and the title view hides itself
        // when left empty.
        if (typePanel != null) {
            typePanel.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                titleView.setText(helper.getInlineTitle(title));
            }
        } else {
            if(item != null){
                if(item instanceof GalleryParentItem){
                    titleView.setText(helper.getInlineTitle( ((GalleryParentItem)item).getTitle()));
                }
            }
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.getPhotographercredit())) {
            SpannableStringBuilder creditString = setCaptionSyle(item.getPhotographercredit(), helper.getPhotoCreditStyle());
            photoCreditView.setVisibility(View.VISIBLE);
            photoCreditView.setText(creditString);
        } else {
            photoCreditView.setVisibility(View.GONE);
        }

        String surfaceUrl = item.getSurfaceUrl();
        final CharSequence caption = helper.getCaption(item.getImageCaption(), null);
        if (surfaceUrl != null && surfaceUrl.trim().length() > 0) {
            imageView.setImageLoadListener(new NetworkAnimatedImageView.ImageLoadListener() {
                @Override public void onImageLoad() {
                    mediaSlotView.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                }
            });
            imageView.setImageUrl(surfaceUrl, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
            helper.setMediaSlotAspectRatio(item.getImageWidth(), item.getImageHeight(), mediaSlotView);
            Utils.setTabletMarginsForImage(context, getAdapterPosition(), imageView,
                    mediaSlotView);
        } else {
            mediaSlotView.setVisibility(View.GONE);
        }
        if (caption != null) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(caption);
            // Once laid out, collapse the caption to one line and add a "More" toggle if it overflows
            captionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once per bind; otherwise every
                    // later layout pass would cut the caption again.
                    captionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    captionView.setMaxLines(1);
                    if (captionView.getLineCount() > 1) {
                        // Only an overflowing caption becomes clickable; a one-line caption gets
                        // its plain text back and no toggle.
                        remainingCaption = truncateCaption(captionView, helper);
                        captionView.setClickable(true);
                    } else {
                        captionView.setText(caption);
                        captionView.setClickable(false);
                    }
                }
            });
        } else {
            captionView.setVisibility(View.GONE);
        }
        // Without a surface URL the item view gets no click listener; otherwise a
        // MediaOnClickListener carries the item and the helper's click provider.
        if(!TextUtils.isEmpty(surfaceUrl)) {
            MediaOnClickListener onClickListener;
            if (item instanceof GalleryParentItem) {
                onClickListener = new MediaOnClickListener(item,
                        helper.getArticleItemsClickProvider());
            } else {
                onClickListener = new MediaOnClickListener(item,
                        helper.getArticleItemsClickProvider());
            }
            itemView.setOnClickListener(onClickListener);
        } else {
            itemView.setOnClickListener(null);
        }
        captionView.setOnClickListener(new View.OnClickListener() {
            // i is this listener's own expand state, with 0 meaning collapsed. A new listener is
            // created on every bind, so each bind starts collapsed.
            int i = 0;
            @Override
            public void onClick(View v) {
                if (i == 0) {
                    captionView.setMaxLines(Integer.MAX_VALUE);
                    // Expanding joins the stored prefix and remainder, which together make the
                    // full caption text, restyles it, and appends a " Less" label colored from the
                    // list_label_bg resource.
                    SpannableStringBuilder stringBuilder = setCaptionSyle(captionText + remainingCaption, helper.getImageCaptionStyle());
                    captionView.setText(stringBuilder.append(Html.fromHtml("<font color=" + context.getResources().getColor(R.color.list_label_bg) + "> Less</font>"
                            , Html.FROM_HTML_MODE_LEGACY)));
                    i++;
                } else {
                    // Collapsing restores the original caption and truncates it again, which
                    // refreshes captionText; the returned remainder is not stored.
                    captionView.setText(caption);
                    captionView.setMaxLines(1);
                    truncateCaption(captionView, helper);
                    i = 0;
                }
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();
        itemView.setOnClickListener(null);
        if (graphicButton != null) {
            graphicButton.setOnClickListener(null);
        }

    }

    private String truncateCaption(TextView captionView, RecyclerAdapterHelper helper){
        String remainingText = null;

        // Before the caption has a layout nothing is cut, captionText keeps its old value, and
        // null is returned.
        if(captionView.getLayout() != null) {
            // endIndex is the character offset where the last allowed line ends; with maxLines 1
            // that is the end of the first line.
            int endIndex = captionView.getLayout().getLineEnd(captionView.getMaxLines() - 1);
            // The cut moves 10 characters back to leave room for the ellipsis and " More" on that
            // line, or to 0 when the line is shorter. Example: if the first line ends at 42,
            // characters 0 to 31 become captionText and characters 32 to the end are returned.
            int translateToBeginningFromEnd = 10;
            if (endIndex - translateToBeginningFromEnd < 0)
                translateToBeginningFromEnd = endIndex;
            remainingText = captionView.getText().subSequence(endIndex - translateToBeginningFromEnd, captionView.getText().toString().length()).toString();
            captionText = captionView.getText().subSequence(0, endIndex - translateToBeginningFromEnd).toString();

            SpannableStringBuilder stringBuilder = setCaptionSyle(Html.fromHtml(captionText + "<font color='#787878'>...</font>", Html.FROM_HTML_MODE_LEGACY).toString(), helper.getImageCaptionStyle());
            captionView.setText(stringBuilder.append(Html.fromHtml("<font color=" + captionView.getResources().getColor(R.color.list_label_bg) + "> More</font>", Html.FROM_HTML_MODE_LEGACY)));
        }
        return remainingText;
    }
    /**
     * Wraps plain text in a builder with the given text appearance and the global font adjustment
     * span over its whole length.
     */
    private SpannableStringBuilder setCaptionSyle(String str, @StyleRes int style) {
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        ss.setSpan(new WpTextAppearanceSpan(captionView.getContext(), style), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new GlobalFontAdjustmentSpan(), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
