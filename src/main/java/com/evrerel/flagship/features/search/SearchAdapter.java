/*
 * Binds search results to list rows of four kinds: index labels, section menu entries, article
 * rows with an HTML headline and optional thumbnail, and a trailing footer that shows a spinner or
 * a message. A caller resets with clear, appends pages through updateData, then calls onComplete
 * or onError. Once a search has completed and no message is set, binding the footer fires the
 * LoadMore callback for the remaining items, capped at 500. Each item's row kind comes from
 * comparing its content type string to enum names. Each row caches its child views in a holder
 * stored as the view tag, and colors follow the night mode status read at bind time.
 */
package com.evrerel.flagship.features.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.text.TypefaceCache;
import com.evrerel.view.CustomTypefaceSpan;
import com.evrerel.view.ImageViewWithAnimatedIndicator;
import com.lorvalor.android.search.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.deanwild.flowtextview.FlowTextView;

public class SearchAdapter extends BaseAdapter {

    public static final String SECTIONS = "Sections";
    public static final String ARTICLES = "Articles";

    /**
     * Implemented by the paging caller; start is the number of items already held and size is how
     * many more to fetch so the held count does not pass ResultLimit.
     */
    public interface LoadMore {
        void onLoadMore(long start, int size);
    }

    /**
     * Cap on the rows the adapter pages toward: once 500 items are held, getCount drops the footer
     * and getView requests no more, even if the reported total is larger.
     */
    private static final int ResultLimit = 500;
    /**
     * This field holds the last total passed to updateData by this adapter for the current query.
     */
    private int totalItems;

    /**
     * Ordinals double as view type ids from getItemViewType, and getViewTypeCount returns the
     * constant count. INDEX and SECTION rows are picked by comparing an item's content type to
     * these names; any other content type is bound as an article.
     */
    public enum ITEM_TYPE {

        LIST_ITEM_TYPE_INDEX,
        LIST_ITEM_TYPE_SECTION,
        LIST_ITEM_TYPE_ARTICLE,
        LIST_ITEM_TYPE_FOOTER

    }

    /**
     * updateData appends under this list's lock, and getView, isEnabled and getItemViewType read
     * under the same lock.
     */
    private final List<SearchResultItem> _items = new ArrayList<>();
    /**
     * Non-null while an error or the no-results text is shown; it replaces the footer spinner and
     * blocks further page requests.
     */
    private String _message;
    private LoadMore loadMore;
    private LayoutInflater _inflater;

    private Context context;
    /**
     * Set by onComplete and cleared by clear; until it is true, binding the footer requests no
     * further pages.
     */
    private boolean hasCompletedSearch;
    private NightModeManager nightModeManager;
    private AnimatedImageLoader animatedImageLoader;

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private Typeface headlineTypeface;
    private Typeface blurbTypeface;
    private Typeface timeTypeface;

    private CustomTypefaceSpan lightTypefaceSpan;
    private CustomTypefaceSpan timeTypefaceSpan;

    /**
     * Read from a boolean resource; when true, buildTime upper-cases the whole date text.
     */
    private boolean timestampAllCap;

    /**
     * Fonts come from string resources through TypefaceCache; a null typeface leaves the layout's
     * font in place, and the two spans are created only for non-null fonts, which is why the span
     * users check for null.
     */
    public SearchAdapter(Context context, AnimatedImageLoader animatedImageLoader) {
        this.context = context;
        nightModeManager = new NightModeManager(context);

        this.animatedImageLoader = animatedImageLoader;

        boldTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_bold_font));
        lightTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_light_font));
        headlineTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_headline_font));
        blurbTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_blurb_font));
        timeTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_time_font));
        timestampAllCap = context.getResources().getBoolean(R.bool.search_results_timestamp_all_cap);

        if (lightTypeface != null) {
            lightTypefaceSpan = new CustomTypefaceSpan("custom", lightTypeface);
        }

        if (timeTypeface != null) {
            timeTypefaceSpan = new CustomTypefaceSpan("custom", timeTypeface);
        }
    }

    @Override
    public int getCount() {
        // With a total of 0, as before any data or after clear, only the footer row exists. For
        // example, a total of 120 with 40 held gives 41 rows, 120 held gives 120, and 500 held of
        // 900 gives 500 with no footer.
        if (totalItems == 0) {
            return 1;
        } else if (_items.size() < ResultLimit && _items.size() != totalItems) {
            return _items.size() + 1; // add 1 for loading view
        }
        return _items.size();
    }

    @Override
    public SearchResultItem getItem(int position) {
        // The footer position has no backing item, so it returns null.
        return (position < _items.size()) ? _items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The size is captured under the lock and drives the article and footer decisions after
        // the lock is released.
        int count = 0;
        synchronized (_items) {
            count = _items.size();
            if (position < _items.size() && _items.get(position) != null) // check type
                if (ITEM_TYPE.LIST_ITEM_TYPE_INDEX.name().equals(_items.get(position).getContentType())) {
                    return getLabelItem(position, convertView, parent);
                } else if (ITEM_TYPE.LIST_ITEM_TYPE_SECTION.name().equals(_items.get(position).getContentType())) {
                    return getSectionMenuItem(position, convertView, parent);
                }
        }

        // Any other item below the captured count is an article row; positions at or past it reach
        // the footer.
        if (position < count)
            return getResultItem(position, convertView, parent);

        // For example, 40 held of 120 with no message gives true; after onError sets a message it
        // gives false.
        boolean showLoading = (count < totalItems && count < ResultLimit && _message == null);

        // This runs each time the footer row is bound. The size is what remains below the 500 cap,
        // so 480 loaded items request start 480, size 20.
        if (showLoading) {
            loadMore(_items.size(), ResultLimit - count);
        }
        return getFooterItem(convertView, parent, showLoading);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled per position, which keeps the footer
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        synchronized (_items) {
            // Only positions backed by an item are clickable; the footer sits at the list size.
            return position < _items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (_items) {
            if (position < _items.size()) {
                if (ITEM_TYPE.LIST_ITEM_TYPE_INDEX.name().equals(_items.get(position).getContentType())) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_INDEX.ordinal();
                } else if (ITEM_TYPE.LIST_ITEM_TYPE_SECTION.name().equals(_items.get(position).getContentType())) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_SECTION.ordinal();
                }
            }
            // Mirrors getView's choice so recycled views match the layout each branch inflates:
            // index 0, section 1, article 2, footer 3.
            return (position < _items.size()) ? ITEM_TYPE.LIST_ITEM_TYPE_ARTICLE.ordinal() : ITEM_TYPE.LIST_ITEM_TYPE_FOOTER.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE.values().length;
    }

    /**
     * Pages are appended, never replaced, so a new query needs clear first; the total is
     * overwritten by each page, and listeners are notified after the lock is released.
     */
    public void updateData(SearchResult result) {

        synchronized (_items) {
            // An empty page still updates the total; a total of 0 leaves getCount at 1.
            if (result.getItems().size() != 0) {
                _items.addAll(result.getItems());
            }
            totalItems = result.getTotal();
        }
        notifyDataSetChanged();
    }

    /**
     * A message hides the spinner and, through showLoading, stops getView from requesting more
     * pages.
     */
    public void onError(String msg) {
        _message = msg;
        notifyDataSetChanged();
    }

    public void onComplete() {
        // Zero items yields the no-results string in the footer; otherwise any earlier message is
        // dropped. Marking completion is what lets footer binding start paging.
        if (_items.size() == 0) {
            _message = context.getResources().getString(R.string.search_no_results_msg);
        } else {
            _message = null;
        }
        hasCompletedSearch = true;

        notifyDataSetChanged();
    }

    /**
     * Resets all per-query state so getCount returns 1 and paging waits for the next onComplete;
     * the listener and the loaded typefaces stay.
     */
    public void clear() {
        _items.clear();
        totalItems = 0;
        _message = null;
        hasCompletedSearch = false;
        notifyDataSetChanged();
    }

    public void setLoadMore(LoadMore loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Forwards only when a listener is set and the search has completed; otherwise the request is
     * dropped and is made again the next time the footer is bound.
     */
    private void loadMore(int loadedItems, int itemCount) {
        if (null != loadMore && hasCompletedSearch) {
            loadMore.onLoadMore(loadedItems, itemCount);
        }
    }

    /**
     * Reuses the holder only when the recycled view's tag is a SectionLabelTag; otherwise it looks
     * up the label again, applies the bold font and stores a new holder. A null headline shows as
     * empty text.
     */
    private View getLabelItem(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        SectionLabelTag tag = null;
        if (item == null) {
            item = getInflater().inflate(R.layout.search_result_item_label, parent, false);
        } else {
            Object tagObj = item.getTag();
            if (tagObj != null && tagObj instanceof SectionLabelTag) {
                tag = (SectionLabelTag) tagObj;
            }
        }
        if (tag == null) {
            tag = new SectionLabelTag();
            tag.label = (TextView) item.findViewById(R.id.search_label);
            if (boldTypeface != null) {
                tag.label.setTypeface(boldTypeface);
            }
            item.setTag(tag);
        }

        SearchResultItem resultItem = _items.get(position);
        tag.label.setText(resultItem.getHeadline() == null ? "" : resultItem.getHeadline());

        return item;
    }

    private View getSectionMenuItem(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        SectionItemTag tag = null;
        // Night mode is read on every bind, so a changed mode shows when rows are redrawn; section
        // entries switch to a white headline color at night.
        boolean isNightModeOn = nightModeManager.getImmediateNightModeStatus();
        if (item == null) {
            item = getInflater().inflate(R.layout.search_result_item_menu, parent, false);
        } else {
            Object tagObj = item.getTag();
            if (tagObj != null && tagObj instanceof SectionItemTag) {
                tag = (SectionItemTag) tagObj;
            }
        }
        if (tag == null) {
            tag = new SectionItemTag();
            tag.item = (TextView) item.findViewById(R.id.search_menu_item);
            if (boldTypeface != null) {
                tag.item.setTypeface(boldTypeface);
            }
            item.setTag(tag);
        }

        SearchResultItem resultItem = _items.get(position);
        tag.item.setText(resultItem.getHeadline() == null ? "" : resultItem.getHeadline());

        if (context != null && context.getResources() != null) {
            int color = isNightModeOn ? R.color.sf_module_headline_white : R.color.sf_module_headline;
            tag.item.setTextColor(context.getResources().getColor(color));
        }
        return item;
    }

    /**
     * The headline is parsed as HTML in legacy mode, so markup in it becomes styled text; a null
     * headline becomes empty.
     */
    private View getResultItem(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ResultItemTag tag = null;
        boolean isNightModeOn = nightModeManager.getImmediateNightModeStatus();

        if (item == null) {
            item = getInflater().inflate(R.layout.search_result_item, parent, false);
        } else {
            Object tagObj = item.getTag();
            if (tagObj != null && tagObj instanceof ResultItemTag) {
                tag = (ResultItemTag) tagObj;
            }
        }

        SearchResultItem resultItem;

        if (tag == null) {
            tag = new ResultItemTag();
            tag.headline = (FlowTextView) item.findViewById(R.id.search_headline);
            tag.image = (ImageViewWithAnimatedIndicator) item.findViewById(R.id.search_image);

            if (headlineTypeface != null) {
                tag.headline.setTypeface(headlineTypeface);
            }
            item.setTag(tag);
        }

        resultItem = _items.get(position);

        tag.headline.setText(resultItem.getHeadline() == null ? "" : Html.fromHtml(resultItem.getHeadline(), Html.FROM_HTML_MODE_LEGACY));

        // Rows without a thumbnail hide the image and also pass a null URL, rather than only
        // hiding a recycled view that held an earlier URL.
        if (!TextUtils.isEmpty(resultItem.getThumbUrl())) {
            tag.image.setVisibility(View.VISIBLE);
            tag.image.setImageUrl(resultItem.getThumbUrl(), animatedImageLoader, true);
        } else {
            tag.image.setVisibility(View.GONE);
            tag.image.setImageUrl(null, animatedImageLoader, true);
        }

        // The headline color switches to the night variant while night mode is on.
        if (context.getResources() != null && tag.headline != null) {
            int headlineColor = isNightModeOn ? R.color.sf_module_headline_night : R.color.sf_module_headline;
            tag.headline.setTextColor(ContextCompat.getColor(context, headlineColor));
        }

        return item;
    }


    /**
     * Builds month name, day and year; the zero-based Calendar.MONTH indexes the default-locale
     * month names, so index 2 picks the third name. An absent display time yields an empty
     * builder, and the time span covers the whole text.
     */
    private SpannableStringBuilder buildTime(SearchResultItem resultItem) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (resultItem.getDisplayDateTime() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(resultItem.getDisplayDateTime());
            String lowerStr = new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR);

            String text = timestampAllCap ? lowerStr.toUpperCase() : lowerStr;
            builder.append(text);

            int length = builder.length();
            if (timeTypefaceSpan != null)
                builder.setSpan(timeTypefaceSpan, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Prefixes "By " unless the byline already starts with "by " in any case, so "staff" becomes
     * "By staff" while "BY staff" stays as is; the light span then covers the full text, prefix
     * included.
     */
    private SpannableStringBuilder buildAuthorByline(SearchResultItem resultItem) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (resultItem.getByLine() != null) {
            String byLine = resultItem.getByLine();
            if (!byLine.toLowerCase().startsWith("by ")) {
                builder.append("By ");
            }
            builder.append(resultItem.getByLine());

            if (lightTypefaceSpan != null)
                builder.setSpan(lightTypefaceSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * A message takes precedence over the spinner; with no message, showLoading chooses between
     * the spinner and a footer with both views hidden.
     */
    private View getFooterItem(View convertView, ViewGroup parent, boolean showLoading) {
        View item = convertView;
        FooterItemTag tag = null;

        if (item == null) {
            item = getInflater().inflate(R.layout.search_result_item_loading, parent, false);
        }
        Object tagObj = item.getTag();
        if (tagObj != null && tagObj instanceof FooterItemTag) {
            tag = (FooterItemTag) tagObj;
        }

        if (tag == null) {
            tag = new FooterItemTag();
            tag.message = (TextView) item.findViewById(R.id.message);
            tag.progress = (ProgressBar) item.findViewById(R.id.progress);
        }

        if (_message != null) {
            tag.message.setText(_message);
            tag.message.setVisibility(View.VISIBLE);
            tag.progress.setVisibility(View.GONE);
        } else {
            if (showLoading) {
                tag.message.setVisibility(View.GONE);
                tag.progress.setVisibility(View.VISIBLE);
            } else {
                tag.message.setVisibility(View.GONE);
                tag.progress.setVisibility(View.GONE);
            }
        }
        return item;
    }

    /**
     * View holders kept in row tags so a rebind skips repeated findViewById lookups.
     */
    private static class FooterItemTag {
        public TextView message;
        public ProgressBar progress;
    }

    public static class ResultItemTag {
        public FlowTextView headline;
        public ImageViewWithAnimatedIndicator image;
    }

    public static class SectionLabelTag {
        public TextView label;
    }

    private static class SectionItemTag {
        public TextView item;
    }

    /**
     * Created from the adapter's context on first inflate and reused afterwards.
     */
    private LayoutInflater getInflater() {
        if (_inflater == null) {
            _inflater = LayoutInflater.from(context);
        }
        return _inflater;
    }
}
