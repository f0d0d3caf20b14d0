/*
 * Binds a breaking-news bar. Bind first clears the text and the click listener. For a
 * BreakingNewsItemPageBuilder it then builds the text from the label and the first item's
 * headline, styles it in bold white, and tells the shared TrendingBarViewModel that the bar is
 * visible. A click listener is attached only when the first item has a link URL, and it reports
 * the item and that URL to the environment.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.text.TypefaceCache;
import com.lorvalor.android.sections.R;

import java.util.List;

public class BreakingNewsViewHolder extends PopupHolder {

    private final TextView text;
    /**
     * Loaded on the first bind and reused on every later bind of this holder.
     */
    private Typeface franklinTypefaceBold = null;
    /**
     * Fetched again on every bind from the view's context, which must be a ViewModelStoreOwner or
     * the cast throws.
     */
    private TrendingBarViewModel trendingBarViewModel;

    public BreakingNewsViewHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(R.id.breaking_news_text);
    }

    @Override
    protected void bind(final Item item, int index) {
        super.bind(item, index);

        // Clearing first means a reused holder shows no earlier text or click handler when the new
        // item is of another type.
        text.setText("");
        itemView.setOnClickListener(null);

        if (!(item instanceof BreakingNewsItemPageBuilder)) {
            return;
        }

        final BreakingNewsItemPageBuilder breakingNews = (BreakingNewsItemPageBuilder) item;

        // Calls the private overload that takes the narrower type; this is not recursion.
        bind(breakingNews);

        // The URL is kept in a final local, so the listener reports the value found at bind time.
        final String articleUrl = getUrl(breakingNews);

        if (articleUrl != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEnvironment().onBreakingNewsClicked(item, articleUrl);
                }
            });
        }
    }

    private String getUrl(BreakingNewsItemPageBuilder breakingNews) {
        List<BaseFeatureItem> items = breakingNews.getItems();

        // Only the first item is checked; an empty list, a first entry that is not a FeatureItem,
        // or a missing link all give null.
        if (items.size() > 0) {
            final BaseFeatureItem baseFeatureItem = items.get(0);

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

    private void bind(BreakingNewsItemPageBuilder breakingNews) {

        Context context = itemView.getContext();
        // The provider is scoped to the context as its owner, so holders under the same owner get
        // the same view model instance.
        trendingBarViewModel = new ViewModelProvider(((ViewModelStoreOwner) context)).get(TrendingBarViewModel.class);
        // Visibility is posted as true on every bind of a breaking-news item; nothing here ever
        // posts false.
        trendingBarViewModel.postBreakingBarVisibility(true);
        String textToShow = getText(breakingNews);
        text.setText(textToShow);
        if (franklinTypefaceBold == null) {
            franklinTypefaceBold = TypefaceCache.getTypeface(context, "OpenSans-Bold.ttf");
        }
        text.setTypeface(franklinTypefaceBold);
        text.setTextColor(ContextCompat.getColor(context, android.R.color.white));
    }

    private String getText(BreakingNewsItemPageBuilder breakingNews) {
        List<BaseFeatureItem> items = breakingNews.getItems();
        // A missing label gives a null prefix, which is treated as empty below.
        String defaultPrefix = breakingNews.getLabel() == null ? null : breakingNews.getLabel().getText();
        String textToShow = "";

        if (items.size() > 0) {
            final BaseFeatureItem baseFeatureItem = items.get(0);

            if (baseFeatureItem instanceof FeatureItem) {
                FeatureItem featureItem = (FeatureItem) baseFeatureItem;
                Headline headline = featureItem.getHeadline();
                if (headline != null) {
                    String hed = headline.getText();
                    // Example: the label "Breaking" and the headline "Storm" give "Breaking
                    // Storm"; an empty or missing label gives just "Storm".
                    textToShow += (TextUtils.isEmpty(defaultPrefix) ? "" : (defaultPrefix + " ")) + hed;
                }
            }
        }
        // Stays empty when there is no FeatureItem first entry or it has no headline.
        return textToShow;
    }
}
