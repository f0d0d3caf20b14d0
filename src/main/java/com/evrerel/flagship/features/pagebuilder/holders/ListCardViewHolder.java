/*
 * Renders a card from a Feature. The feature's label can appear as a header above the card. The
 * first FeatureItem supplies the image, the main headline, a transparency label and an access
 * icon, and each later item gets one text row. Rows sit in card_parent_view after the children
 * defined in the layout. The constructor inflates spare rows, bind reuses or adds rows by index
 * and hides the leftovers, and unbind clears the rows' click listeners. Each clickable part
 * reports its own link to the environment.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.flagship.features.sections.model.TransparencyLabel;
import com.evrerel.text.WpTextAppearanceSpan;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

public class ListCardViewHolder extends SectionLayoutView.VH {
    private final ViewGroup baseLinearLayout;
    private final TextView primaryTextView;
    private final TextView secondaryTextView;
    private final CellLabelView primaryLabelView;
    /**
     * Count of children card_parent_view has in the layout; headline rows start at this index, so
     * item i maps to child i - 1 + defaultItemsSize.
     */
    private final int defaultItemsSize;
    private final NetworkAnimatedImageView image;
    private final LayoutInflater inflater;

    /**
     * Raw pixel values, not dp, passed straight to setPadding.
     */
    private static final int DEFAULT_PADDING_TOP = 16;
    private static final int DEFAULT_PADDING_LEFT = 20;
    private final HeadlinesIcon headlinesIcon;

    public ListCardViewHolder(View view, HeadlinesIcon headlinesIcon) {
        super(view);

        baseLinearLayout = (ViewGroup) view.findViewById(R.id.card_parent_view);
        // Must be read before the loop below adds rows, otherwise the count would include them.
        defaultItemsSize = baseLinearLayout.getChildCount();
        image = (NetworkAnimatedImageView) view.findViewById(R.id.image);
        inflater = LayoutInflater.from(view.getContext());
        primaryTextView = (TextView) view.findViewById(R.id.sf_card_primary);
        secondaryTextView = (TextView) view.findViewById(R.id.header_text);
        primaryLabelView = (CellLabelView) view.findViewById(R.id.label);

        // Inflates as many empty rows as the layout had children. Example: with 3 layout children
        // the parent ends up with 6, and the rows sit at indexes 3 to 5.
        for (int i = 0; i < defaultItemsSize; i++) {
            addTextItem("", null, false);
        }

        // Set after the loop; the rows added there do not use the icon source.
        this.headlinesIcon = headlinesIcon;
    }

    @Override protected void bind(Item listable, int index) {
        super.bind(listable, index);

        final SectionLayoutView.Environment environment = getEnvironment();
        final boolean isNightModeEnabled = environment.isNightModeEnabled();

        // The cast assumes a Feature; any other item type throws ClassCastException.
        final Feature feature = (Feature) listable;

        // A non-empty label is shown as a header above the card; otherwise the header view is
        // hidden.
        if (feature.getLabel() != null && !TextUtils.isEmpty(feature.getLabel().getText())) {
            //This is special case where we show the label above the card, instead of on top of card.
            setHeaderText(secondaryTextView, feature.getLabel().getText(), isNightModeEnabled);
            secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            secondaryTextView.setVisibility(View.GONE);
        }
        baseLinearLayout.setBackgroundResource(isNightModeEnabled ? R.drawable.sf_card_border_night : R.drawable.sf_card_border);

        final List<BaseFeatureItem> items = feature.getItems();

        // The index i counts every item, including skipped entries that are not FeatureItems, so a
        // skipped entry still uses up its row index.
        for (int i = 0; i < items.size(); i++) {
            final BaseFeatureItem baseFeatureItem = items.get(i);
            if (!(baseFeatureItem instanceof FeatureItem)) {
                continue;
            }

            final FeatureItem featureItem = (FeatureItem) baseFeatureItem;
            TransparencyLabel label = featureItem.getTransparencyLabel();

            // INHERIT is replaced by the feature's text alignment; this changes the label object
            // held by the model, so later reads see the resolved value.
            if (label != null && label.getAlignment() != null && label.getAlignment() == Alignment.INHERIT) {
                label.setAlignment(feature.getTextAlignment());
            }

            if (i == 0) {
                // Populate image and primary headline

                final Media media = featureItem.getMedia();
                // The image is shown only with a non-empty URL, and in that case it also gets the
                // item's click handler.
                if (media != null && !TextUtils.isEmpty(media.getUrl())) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageUrl(media.getUrl(), getEnvironment().getImageLoader());
                    setupOnClick(featureItem, image);
                } else {
                    image.setVisibility(View.GONE);
                }

                if (featureItem.getHeadline() != null && !TextUtils.isEmpty(featureItem.getHeadline().getText())) {
                    primaryTextView.setVisibility(View.VISIBLE);
                    // Headline HTML is parsed in legacy mode before the card style and color are
                    // applied.
                    setHeadlineText(primaryTextView, Html.fromHtml(featureItem.getHeadline().getText(), Html.FROM_HTML_MODE_LEGACY), isNightModeEnabled);
                    setTransparencyLabel(primaryLabelView, label, isNightModeEnabled);
                    // Has to run after setHeadlineText, because it appends to the text that is
                    // already set.
                    postfixIcon(featureItem, primaryTextView);
                    setupOnClick(featureItem, primaryTextView);
                } else {
                    primaryTextView.setVisibility(View.GONE);
                }


            } else {

                // Populate the remaining headlines

                final int headlineViewIndex = i - 1 + defaultItemsSize;
                final String headlineText = featureItem.getHeadline() == null ? null : featureItem.getHeadline().getText();

                // Example: with defaultItemsSize 3, item 1 uses child 3 and item 4 uses child 6.
                View textItem = baseLinearLayout.getChildAt(headlineViewIndex);
                // An empty headline hides that row.
                if (!TextUtils.isEmpty(headlineText)) {
                    final Spanned headlineTxt = Html.fromHtml(headlineText, Html.FROM_HTML_MODE_LEGACY);

                    // A missing child means there are more items than rows; a new row is inflated
                    // and added at the end, which lines up with headlineViewIndex when the rows
                    // before it exist.
                    if (textItem == null) {
                        textItem = addTextItem(headlineTxt, label, isNightModeEnabled);
                    } else {
                        setTextForTextItemView(headlineTxt, label, textItem, isNightModeEnabled);
                    }
                    textItem.setVisibility(View.VISIBLE);
                    setupOnClick(featureItem, textItem);
                } else if (textItem != null) {
                    textItem.setVisibility(View.GONE);
                    textItem.setOnClickListener(null);
                    setTextForTextItemView("", null, textItem, isNightModeEnabled);
                }

            }
        }

        // Runs after the loop so that rows beyond the current item count are hidden and emptied.
        hideUnusedTextItems(items, isNightModeEnabled);
    }

    private void setHeaderText(TextView textView, CharSequence text, boolean isNightModeEnabled) {

        // Black by day, or the night-mode article color, applied through the span rather than the
        // TextView's own color.
        int color = ContextCompat.getColor(itemView.getContext(),
                isNightModeEnabled ? R.color.articles_text_color_night_mode : android.R.color.black);

        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        WpTextAppearanceSpan span = new WpTextAppearanceSpan(textView.getContext(), R.style.sf_card_header);
        span.setTextColor(ColorStateList.valueOf(color));
        // The span covers the whole text at bind time.
        sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sb);
    }


    private void setHeadlineText(TextView textView, CharSequence text, boolean isNightModeEnabled) {

        int color = ContextCompat.getColor(itemView.getContext(),
                isNightModeEnabled ? R.color.articles_text_color_night_mode : android.R.color.black);

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // Uses the sf_card_entry style, where the header uses sf_card_header; the color logic is
        // the same as in setHeaderText.
        WpTextAppearanceSpan span = new WpTextAppearanceSpan(textView.getContext(), R.style.sf_card_entry);
        span.setTextColor(ColorStateList.valueOf(color));
        // EXCLUSIVE_EXCLUSIVE means text appended later, such as the spaces from postfixIcon,
        // falls outside this span.
        sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sb);
    }


    private void setTransparencyLabel(CellLabelView labelView, TransparencyLabel transparencyLabel, boolean isNightModeEnabled) {
        Label label = null;
        if(transparencyLabel != null) {
            String url = null;
            if (transparencyLabel.getLink() != null) {
                url = transparencyLabel.getLink().getUrl();
            }
            // The Label is built from the primary and secondary text, the link URL when there is
            // one, and the alignment.
            label = new Label(transparencyLabel.getPrimaryText(), transparencyLabel.getSecondaryText(), url,
                transparencyLabel.getAlignment());
        }

        // Visibility depends only on the label's text, so a label with a URL but empty text is
        // hidden.
        if (label != null && !TextUtils.isEmpty(label.getText())) {
            labelView.setVisibility(View.VISIBLE);
            // A null alignment falls back to INHERIT before ModelHelper turns it into a gravity.
            Alignment alignment = transparencyLabel.getAlignment();
            if (alignment == null) {
                alignment = Alignment.INHERIT;
            }
            labelView.setLabel(label, ModelHelper.getGravity(alignment), isNightModeEnabled);

            // A label placed directly in the card parent gets no outer top padding; one inside a
            // row gets 16 pixels.
            boolean isChildToCardParent = ((View) labelView.getParent()).getId() == R.id.card_parent_view;

            LinearLayout labelTextContainer = (LinearLayout) labelView.findViewById(R.id.label_text_container);

            labelView.setPadding(DEFAULT_PADDING_LEFT, isChildToCardParent ? 0 : DEFAULT_PADDING_TOP, 0, 0);

            // The cast requires the container to sit in a FrameLayout; -1 and -2 are MATCH_PARENT
            // and WRAP_CONTENT.
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) labelTextContainer.getLayoutParams();
            params.width = -1;
            params.height = -2;

            labelTextContainer.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, 0, 0);

            labelTextContainer.setLayoutParams(params);

        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    private void hideUnusedTextItems(List<BaseFeatureItem> items, boolean isNightMode) {
        // Number of items past the first, at least zero, so an empty list hides every row.
        final int childSize = Math.max(items.size() - 1, 0);

        final int count = baseLinearLayout.getChildCount();

        // Example: 4 items with 3 layout children give childSize 3, so children from index 6 on
        // are hidden; indexes 3 to 5 were handled in bind.
        for (int i = childSize + defaultItemsSize; i < count; i++) {
            final View child = baseLinearLayout.getChildAt(i);
            child.setVisibility(View.GONE);
            setTextForTextItemView("", null, child, isNightMode);
        }
    }

    private View addTextItem(CharSequence text, TransparencyLabel label, boolean isNightMode) {
        // Inflated against the parent to get its layout params, but not attached, then added
        // explicitly so that it goes at the end.
        final View textItem = inflater.inflate(R.layout.sf_card_item, baseLinearLayout, false);
        baseLinearLayout.addView(textItem);

        setTextForTextItemView(text, label, textItem, isNightMode);

        return textItem;
    }

    private void setTextForTextItemView(CharSequence headline, TransparencyLabel transparencyLabel, View textItem, boolean isNightMode) {
        // Each row layout must contain sf_card_headline and label views, or the casts and calls
        // below fail.
        final TextView textView = (TextView) textItem.findViewById(R.id.sf_card_headline);
        final CellLabelView labelTextView = (CellLabelView) textItem.findViewById(R.id.label);


        // The label is set first; setHeadlineText then replaces the whole headline text.
        setTransparencyLabel(labelTextView, transparencyLabel, isNightMode);
        setHeadlineText(textView, headline, isNightMode);

    }


    private void postfixIcon(FeatureItem featureItem, TextView tv) {
        // let's add the postfix icon
        final Drawable icon = headlinesIcon.getIcon(tv.getContext(), featureItem.getLink() == null ? null : featureItem.getLink().getAccessLevel(), 1.0f);
        if (icon != null) {
            // Example: "Storm" becomes "Storm  ", and the ImageSpan is drawn over the last of the
            // two spaces, so one space is left as a gap.
            tv.append("  ");
            final SpannableString spannableString = new SpannableString(tv.getText());
            // Rebuilding from getText keeps the existing headline spans while the icon span is
            // added to the last character.
            spannableString.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }
    }

    @Override protected void unbind() {
        int count = baseLinearLayout.getChildCount();
        // The first defaultItemsSize children come from the layout and keep their listeners; only
        // the rows after them are cleared here.
        for (int i = defaultItemsSize; i < count; i++) {
            final View child = baseLinearLayout.getChildAt(i);
            child.setOnClickListener(null);
        }
        super.unbind();
    }

    /**
     * Any listener is removed when the link URL is empty. The environment is re-read at click time, and
     * the click is dropped when it is null.
     */
    private void setupOnClick(FeatureItem item, View textView) {

        // All link values are read at bind time. A missing link gives a null URL, a null access
        // level and LinkType.NONE; the offline link is handled on its own in the same way.
        final String articleUrl = item.getLink() == null ? null : item.getLink().getUrl();
        final LinkType articleType = item.getLink() == null ? LinkType.NONE : item.getLink().getType();
        final String offlineArticleUrl = item.getOfflineLink() == null ? null : item.getOfflineLink().getUrl();
        final LinkType offlineArticleType = item.getOfflineLink() == null ? LinkType.NONE : item.getOfflineLink().getType();

        final String accessLevel = item.getLink() == null ? null : item.getLink().getAccessLevel();

        if (!TextUtils.isEmpty(articleUrl)) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final SectionLayoutView.Environment environment = getEnvironment();
                    if (environment != null) {
                        environment.onArticleClicked(articleUrl, articleType, offlineArticleUrl, offlineArticleType, accessLevel, false);
                    }
                }
            });
        } else {
            textView.setOnClickListener(null);
        }
    }
}
