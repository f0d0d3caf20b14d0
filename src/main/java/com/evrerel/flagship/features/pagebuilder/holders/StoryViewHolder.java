/*
 * Renders a headline story cell in one of two modes, homepage or story list, fixed at construction
 * by StoryType. bind fills the HomepageStoryView with the item and an access-level icon, then
 * shows or hides the label; a transparency label on the inner item takes precedence over the
 * item's own label. bind also moves the label between the outer parent layout and the story view
 * depending on art position, and wires the click handlers. onClick reads the bound item back
 * through cellInfo to dispatch save, label and article clicks to the environment, and unbind
 * clears the listeners bind set.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.RelatedLinksView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.ArtPosition;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.RelatedLinkItem;
import com.evrerel.flagship.features.sections.model.StoryListStory;
import com.evrerel.flagship.features.sections.model.TransparencyLabel;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class StoryViewHolder extends SectionLayoutView.VH implements View.OnClickListener, RelatedLinksView.RelatedLinksCallback {
    public final HomepageStoryView storyView;
    private final LinearLayout parentView;
    private final CellLabelView labelView;
    private static final boolean D = false;
    private static final String TAG = "StoryViewHolder";
    /**
     * Field initializers run after super(view), so itemView is already set here; the value is the
     * cell_padding dimension converted to whole pixels.
     */
    private final int DEFAULT_PADDING = (int) itemView.getContext().getResources().getDimension(R.dimen.cell_padding);
    private final LinearLayout labelContainer;
    private final HeadlinesIcon headlinesIcon;

    public enum StoryType {
        HOMEPAGE, STORY_LIST
    }

    private final StoryType storyType;

    public StoryViewHolder(StoryType type, View view, HeadlinesIcon headlinesIcon) {
        super(view);
        parentView = (LinearLayout) itemView.findViewById(R.id.parent);
        storyView = (HomepageStoryView) itemView.findViewById(R.id.story_view);
        storyType = type;
        labelView = (CellLabelView) itemView.findViewById(R.id.label);
        labelContainer =(LinearLayout) labelView.findViewById(R.id.label_text_container);
        this.headlinesIcon = headlinesIcon;
    }

    @Override protected void bind(Item item, int position) {
        super.bind(item, position);
        boolean nightMode = getEnvironment().isNightModeEnabled();
        final AnimatedImageLoader imageLoader = (null == getEnvironment() ? null : getEnvironment().getImageLoader());
        storyView.setNightMode(nightMode);

        // Each mode accepts only its matching model class. Any other item is replaced by an empty
        // placeholder model and bind returns early, so no listeners, label or save state are
        // applied to it.
        switch (storyType) {
            case HOMEPAGE:
                if (item instanceof HomepageStory) {
                    HomepageStory homeStory = (HomepageStory) item;
                    String linkAccessLevel = homeStory.getLink() != null ? homeStory.getLink().getAccessLevel() : null;
                    // The icon depends on the link's access level, scaled by a multiplier looked
                    // up from the headline size in the text_size_multiplier array; a missing link
                    // or headline passes null for that part.
                    Drawable icon = headlinesIcon.getIcon(storyView.getContext(), linkAccessLevel, ModelHelper.getFontSizeMultiplier(storyView.getContext(), homeStory.getHeadline() != null ? homeStory.getHeadline().getSize() : null, R.array.text_size_multiplier));
                    storyView.setFeatureItem(homeStory, imageLoader, icon, getItemId());
                } else {
                    storyView.setFeatureItem(new HomepageStory(Alignment.LEFT, "homepage/story"), imageLoader, getItemId());
                    return;
                }
                break;
            case STORY_LIST:
                if (item instanceof StoryListStory) {
                    StoryListStory listStory = (StoryListStory) item;
                    // Story-list cells hide the caption and fix the media aspect ratio at 1.5.
                    storyView.setCaptionVisibility(false);
                    storyView.setAspectRatio(1.5f);
                    String linkAccessLevel = listStory.getLink() != null ? listStory.getLink().getAccessLevel() : null;
                    Drawable icon = headlinesIcon.getIcon(storyView.getContext(), linkAccessLevel, ModelHelper.getFontSizeMultiplier(storyView.getContext(), listStory.getHeadline() != null ? listStory.getHeadline().getSize() : null, R.array.text_size_multiplier));
                    storyView.setFeatureItem(listStory, imageLoader, icon, getItemId());
                } else {
                    storyView.setFeatureItem(new StoryListStory(), imageLoader, getItemId());
                    return;
                }
                break;
            default:
                // Guards against a StoryType constant that has no case above.
                throw new IllegalStateException("Invalid story type");
        }
        // One holder handles clicks for the story view, media view, label and save button; onClick
        // separates them by view identity and id.
        storyView.setOnClickListener(this);
        if (null != storyView.getMediaView()) {
            storyView.getMediaView().setOnClickListener(this);
        }
        labelView.setOnClickListener(this);

        Label label = null;
        // A transparency label is turned into a Label from its primary text, secondary text, link
        // URL and alignment, and replaces item.getLabel().
        if (((HomepageStory) item).getItem() != null && ((HomepageStory) item).getItem().getTransparencyLabel() != null) {
            TransparencyLabel transparencyLabel = ((HomepageStory) item).getItem().getTransparencyLabel();
            String url = transparencyLabel.getLink() != null ? transparencyLabel.getLink().getUrl() : null;
            label = new Label(transparencyLabel.getPrimaryText(), transparencyLabel.getSecondaryText(), url, transparencyLabel.getAlignment());
        } else {
            label = item.getLabel();
        }

        // The label is shown only when its text is non-empty; a null label or empty text collapses
        // it with GONE.
        if (label != null && !TextUtils.isEmpty(label.getText())) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabel(label, ModelHelper.getItemAlignment(item), nightMode);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // Recycled holders may have left the label inside the story view from an earlier side-art
        // bind. This moves it back to index 0 of the parent layout, with cell padding on the left,
        // top and right and none at the bottom, before the art check below decides its final
        // place.
        if (storyView.indexOfChild(labelView) != -1) {
            if (parentView.indexOfChild(labelView) == -1) {
                storyView.removeView(labelView);
                parentView.addView(labelView, 0);
                labelView.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, 0);
            }
        }

        // Side-positioned art keeps the label inside the story view
        if (((HomepageStory) item).getMedia() != null && ((HomepageStory) item).getMedia().getArtPosition() != null) {
            // Only LEFT and RIGHT move the label to the top of the story view without padding; any
            // other position keeps it in the parent layout.
            if (((HomepageStory) item).getMedia().getArtPosition() == ArtPosition.LEFT || ((HomepageStory) item).getMedia().getArtPosition() == ArtPosition.RIGHT) {
                parentView.removeView(labelView);
                storyView.addView(labelView, 0);
                labelView.setPadding(0, 0, 0, 0);
            }
        }

        storyView.getRelatedLinksView().setCallBack(this);
        storyView.getSaveButton().setOnClickListener(this);
        // Selected state mirrors environment.isArticleSaved for the link URL; an item with no link
        // shows the button as not selected.
        storyView.getSaveButton().setSelected(((HomepageStory)item).getLink() != null && getEnvironment().isArticleSaved(((HomepageStory)item).getLink().getUrl()));
    }

    /**
     * Per axis, true gives MATCH_PARENT and false gives WRAP_CONTENT.
     */
    private FrameLayout.LayoutParams getLayoutParams(boolean matchParentWidth, boolean matchParentHeight) {
        int width = matchParentWidth ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = matchParentHeight ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(width, height);
    }

    /**
     * Detaches the listeners that bind attached, so a recycled view no longer calls back into this
     * holder.
     */
    @Override protected void unbind() {
        super.unbind();
        storyView.setOnClickListener(null);
        if (null != storyView.getMediaView()) {
            storyView.getMediaView().setOnClickListener(null);
        }
        labelView.setOnClickListener(null);
        storyView.getRelatedLinksView().setCallBack(null);
    }

    @Override
    public void onClick(View view) {
        // The save button is recognised by its ImageButton type and btn_save id. Its selected
        // state flips locally before the environment is notified, so it toggles even when the
        // environment is null.
        if (view instanceof ImageButton && view.getId() == R.id.btn_save) {
            view.setSelected(!view.isSelected());
            // The bound item is read back from cellInfo rather than passed into the click.
            HomepageStory story = (HomepageStory)cellInfo.getData();
            String articleUrl = (story.getLink() == null ? null : story.getLink().getUrl());
            SectionLayoutView.Environment environment = getEnvironment();
            if (null != environment) {
                environment.onSaveClicked(articleUrl);
            }
        } else {
            if (cellInfo.getData() instanceof HomepageStory) {
                HomepageStory story = (HomepageStory) cellInfo.getData();
                String articleUrl = story.getLink() == null ? null : story.getLink().getUrl();
                LinkType articleLinkType = story.getLink() == null ? LinkType.NONE : story.getLink().getType();
                String offlineArticleUrl = story.getOfflineLink() == null ? null : story.getOfflineLink().getUrl();
                LinkType offlineArticleLinkType = story.getOfflineLink() == null ? LinkType.NONE : story.getOfflineLink().getType();
                String linkAccessLevel = story.getLink() == null ? null : story.getLink().getAccessLevel();
                SectionLayoutView.Environment environment = getEnvironment();
                itemView.getContext().getApplicationContext();
                // True when the headline text starts with the bullet character U+2022, for example
                // "• Markets rally".
                boolean isBullet = story.getHeadline() != null && !TextUtils.isEmpty(story.getHeadline().getText()) && story.getHeadline().getText().startsWith("\u2022");
                // A label click prefers the label's String tag; without one it falls back to
                // opening the article, and only when the article has a URL.
                if (view == labelView) {
                    if (null != environment) {
                        if (view.getTag() instanceof String) {
                            environment.onLabelClicked(view.getTag().toString(), null);
                        } else if (null != articleUrl) {
                            environment.onArticleClicked(articleUrl, articleLinkType, offlineArticleUrl, offlineArticleLinkType, linkAccessLevel, isBullet);
                        }
                    }
                } else {
                    // Every other view opens the article, but only when the link has a URL and an
                    // environment is attached.
                    if (null != articleUrl && null != environment) {
                        environment.onArticleClicked(articleUrl, articleLinkType, offlineArticleUrl, offlineArticleLinkType, linkAccessLevel, isBullet);
                    }
                }
            }
        }
    }

    /**
     * A related link opens with its own URL and type, no offline link or access level, and
     * isBullet set to false.
     */
    @Override
    public void onRelatedLinkClicked(RelatedLinkItem item) {
        SectionLayoutView.Environment environment = getEnvironment();
        if (null != environment) {
            environment.onArticleClicked(item.getLink(), item.getType(), null, null, null, false);
        }
    }
}
