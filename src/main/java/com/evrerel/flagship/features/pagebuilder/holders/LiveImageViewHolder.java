/*
 * Renders a feature cell that shows live screenshot images in a pager with tabs, or a plain text
 * story when the first item has no screenshots. bind clears every optional subview and checks the
 * first feature item. For a LiveImageFeatureItem with screenshots, setupViews sizes the pager from
 * the screenshot dimensions, then sets up the headline, the full-results row, the countdown timer
 * and the pager adapter, in that order. The holder also listens to the adapter and the pager, so
 * network, download and tap events come back into it; network events are posted through uiHandler.
 * unbind stops the adapter's image timer and the countdown.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveImageFeatureItem;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;
import com.evrerel.view.SlidingTabLayout;
import com.evrerel.view.SwipeDisabledViewPager;
import com.lorvalor.android.androidlive.countdowntimer.view.CountDownTimerTextView;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.List;

/**
 * The holder passes itself to the adapter as both its network listener and its screenshot-download
 * listener, and to the pager as its click listener, so those events reach the callback methods at
 * the end of the class.
 */
public class LiveImageViewHolder extends SectionLayoutView.VH implements LiveImagesPagerAdapter.NetworkListener, SwipeDisabledViewPager.PagerOnClickListener, LiveImagesPagerAdapter.ScreenshotImageDownloadListeners {
    private final String TAG = "LiveImageViewHolder";
    /**
     * Used as both message arguments when the countdown starts for the visible tab.
     */
    private final String COUNTDOWN_TIMER_MESSAGE = "Next Update: ";
    private TextView tv_common;
    private LiveImagesPagerAdapter adapter;
    private Item item;
    /**
     * Key from computeViewID, built from the headline and every image URL; on a rebind, a matching
     * key means the same content is being shown again.
     */
    private String viewID;
    private boolean isNightMode;
    private int textColor;
    private Handler uiHandler;
    /**
     * Last page index reported by the pager. It is kept across binds so setupAdapter can return a
     * reused pager to that page.
     */
    private int currentSelectedTab;
    /**
     * Pager size in pixels. The height stays 0 when it cannot be derived, and then the pager keeps
     * its layout height.
     */
    private int pagerHeight, pagerWidth;
    private String originalLink;
    private CountDownTimerTextView countDownTimerTextView;
    private ScreenShotInfo screenShotInfo;
    /**
     * Kept so the next setupAdapter call can remove it before adding a new one; otherwise
     * listeners would pile up on a reused pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    public LiveImageViewHolder(@NonNull View itemView) {
        super(itemView);
        Log.d(TAG, "LiveImageViewHolder");
    }


    /**
     * Hides every optional subview and detaches the adapter from the pager and tabs, so each bind
     * starts from a blank cell. It also cancels any countdown left from the previous item.
     */
    private void resetItems() {
        itemView.findViewById(R.id.tv_label).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_headline).setVisibility(View.GONE);
        ViewPager mapsPager = (ViewPager) itemView.findViewById(R.id.pager_live_election_maps);
        mapsPager.setAdapter(null);
        mapsPager.setVisibility(View.GONE);
        SlidingTabLayout tabs = (SlidingTabLayout) itemView.findViewById(R.id.sliding_tabs);
        tabs.setViewPager(null);
        tabs.setVisibility(View.GONE);
        itemView.findViewById(R.id.layout_full_results).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_common).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_count_down_timer).setVisibility(View.GONE);
        itemView.findViewById(R.id.container_text_only).setVisibility(View.GONE);
        if (countDownTimerTextView != null) {
            countDownTimerTextView.cancelTimer();
        }
    }

    /**
     * Only the first feature item is used. An empty list, or a first item that is not a
     * FeatureItem, hides the whole cell. The screenshot path needs a LiveImageFeatureItem with a
     * non-null, non-empty screenshot array; any other item goes to the text fallback.
     */
    @Override
    protected void bind(Item item, int type) {
        Log.d(TAG, "bind");
        super.bind(item, type);
        resetItems();
        this.item = item;

        List<BaseFeatureItem> itemList = ((Feature) item).getItems();
        if (itemList.isEmpty() || !(itemList.get(0) instanceof FeatureItem)) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        setupLabel();
        setOnClickListener();
        isNightMode = getEnvironment().isNightModeEnabled();
        // Read later by the headline, the full-results row and the countdown, so it must be set
        // before setupViews runs.
        textColor = ContextCompat.getColor(itemView.getContext(), isNightMode ? R.color.articles_text_color_night_mode : R.color.articles_text_color);
        FeatureItem featureItem = (FeatureItem) itemList.get(0);
        if (featureItem instanceof LiveImageFeatureItem) {
            LiveImageFeatureItem liveImageFeatureItem = (LiveImageFeatureItem) featureItem;
            screenShotInfo = liveImageFeatureItem.getScreenShotInfo();
            // Used as the label of the full-results row; a null value hides that row.
            originalLink = liveImageFeatureItem.getLinkText();
            if (screenShotInfo != null && screenShotInfo.getScreenshots() != null && screenShotInfo.getScreenshots().length > 0) {
                // Created again on each screenshot bind, tied to the looper of the thread calling
                // bind. Network callbacks that arrive before any screenshot bind are dropped by
                // performUIWork.
                uiHandler = new Handler();
                setupViews();
                return;
            }
        }

        displayFallbackView(featureItem);
    }

    /**
     * Falls back to a text-only story when no screenshots are available.
     */
    private void displayFallbackView(FeatureItem featureItem) {

        Log.d(TAG, "displayFallbackView");
        // The loader is null when no environment is set; the story view receives whatever value
        // this gives.
        AnimatedImageLoader loader = (getEnvironment() == null ? null : getEnvironment().getImageLoader());
        // A new story view is built on each fallback bind. removeAllViews below drops the one from
        // an earlier bind, so only one story is shown at a time.
        HomepageStoryView homepageStoryView = new HomepageStoryView(
                itemView.getContext().getApplicationContext(), null, R.style.Cell_HomepageStory);
        homepageStoryView.setNightMode(getEnvironment().isNightModeEnabled());
        // Wraps the feature item as a left-aligned story so the shared story view can render it.
        HomepageStory homepageStory = new HomepageStory(Alignment.LEFT, "homepage/story");
        homepageStory.setItem(featureItem);

        homepageStoryView.setFeatureItem(homepageStory, loader, getItemId());
        RelativeLayout container_text_only = itemView.findViewById(R.id.container_text_only);
        container_text_only.setVisibility(View.VISIBLE);
        container_text_only.removeAllViews();
        container_text_only.addView(homepageStoryView);
    }

    /**
     * Shows the item's label with its alignment and the night-mode setting, or hides the label
     * when there is none.
     */
    private void setupLabel() {
        CellLabelView cellLabelView = (CellLabelView) itemView.findViewById(R.id.tv_label);
        if (item.getLabel() == null) {
            cellLabelView.setVisibility(View.GONE);
            return;
        }
        cellLabelView.setVisibility(View.VISIBLE);
        cellLabelView.setLabel(item.getLabel(), ModelHelper.getItemAlignment(item),
                getEnvironment().isNightModeEnabled());
    }

    /**
     * A headline appears only when the screenshot type equals "screenshot-and-headline". If that
     * type matches but the text is empty, the view stays hidden from resetItems. The returned
     * text, which may be null, goes to the adapter and to computeViewID.
     */
    private String setupHeadline(LiveImageFeatureItem liveImageFeatureItem) {
        TextView tv_headline = (TextView) itemView.findViewById(R.id.tv_headline);
        String headlineText = null;

        boolean isHeadlineApplicable = "screenshot-and-headline".equals(screenShotInfo.getScreenshotType());
        if (isHeadlineApplicable) {

            if (liveImageFeatureItem.getHeadline() != null) {
                headlineText = liveImageFeatureItem.getHeadline().getText();
            }
            if (!TextUtils.isEmpty(headlineText)) {
                tv_headline.setVisibility(View.VISIBLE);
                tv_headline.setText(headlineText);
                tv_headline.setTextColor(textColor);
            }
        } else {
            tv_headline.setVisibility(View.GONE);
            // No need to render headline
        }

        return headlineText;
    }

    /**
     * Blurb text wins over the blurb list. List items are joined with no separator, so blurbs "A"
     * and "B" show "AB". When neither exists, the text is cleared but the view stays visible.
     */
    private void setupBlurb(FeatureItem featureItem) {
        tv_common = (TextView) itemView.findViewById(R.id.tv_common);
        tv_common.setVisibility(View.VISIBLE);
        if (featureItem.getBlurbText() != null) {
            tv_common.setText(featureItem.getBlurbText());
            return;
        }
        if (featureItem.getBlurbs() != null) {
            StringBuilder builder = new StringBuilder();
            for (BlurbItem blurbItem : featureItem.getBlurbs().getItems()) {
                builder.append(blurbItem.getText());
            }
            tv_common.setText(builder);
            return;
        }
        tv_common.setText(null);
    }

    /**
     * The row appears only when the item has link text. Tapping it opens the same URL as tapping
     * the cell, because both call handleOnClick.
     */
    private void setupFullResults() {
        final View layout_full_results = itemView.findViewById(R.id.layout_full_results);
        if (originalLink == null) {
            layout_full_results.setVisibility(View.GONE);
            return;
        }

        layout_full_results.setVisibility(View.VISIBLE);
        layout_full_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnClick();
            }
        });

        TextView tv_full_results = layout_full_results.findViewById(R.id.tv_full_results);
        tv_full_results.setText(originalLink);
        tv_full_results.setTextColor(textColor);
        // Puts the arrow at the end side of the text, with a white variant for night mode.
        tv_full_results.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                isNightMode ? R.drawable.liveblog_arrow_white : R.drawable.liveblog_arrow, 0);

    }

    /**
     * Only shows and colors the timer; onStartScreenshotImageDownload starts it.
     */
    private void setupCountDownTimerView() {
        countDownTimerTextView = (CountDownTimerTextView) itemView.
                findViewById(R.id.tv_count_down_timer);
        countDownTimerTextView.setVisibility(View.VISIBLE);
        countDownTimerTextView.setTextColor(textColor);
    }

    /**
     * The pager height depends on pagerWidth, so the width is set first. handleViewRecycling runs
     * before setupAdapter so viewID reflects the new content before the pager is rebuilt.
     */
    private void setupViews() {

        List<BaseFeatureItem> itemList = ((Feature) item).getItems();
        LiveImageFeatureItem featureItem = (LiveImageFeatureItem) itemList.get(0);
        int countOfItems = screenShotInfo.getScreenshots().length;
        String headlineText = setupHeadline(featureItem);
        SwipeDisabledViewPager mapsPager = (SwipeDisabledViewPager) itemView.findViewById(R.id.pager_live_election_maps);
        mapsPager.setVisibility(View.VISIBLE);
        SlidingTabLayout tabs = (SlidingTabLayout) itemView.findViewById(R.id.sliding_tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setNightMode(getEnvironment().isNightModeEnabled());

        // Uses availableWidth while in the init state, otherwise the cell width, otherwise 0. A
        // zero width makes getPagerHeight return 0.
        pagerWidth = isInInitState() ? availableWidth : cellInfo != null ?
                cellInfo.getWidth() : 0;

        pagerHeight = getPagerHeight();
        Log.d(TAG, String.format("Pager width and height %d, %d", pagerWidth, pagerHeight));

        // When the height is 0 the layout height is left unchanged, so no zero-height pager is
        // forced.
        if (pagerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = mapsPager.getLayoutParams();
            layoutParams.height = pagerHeight;
            mapsPager.setLayoutParams(layoutParams);
        }
        setupFullResults();
        setupCountDownTimerView();
        handleViewRecycling(headlineText);
        setupAdapter(countOfItems, mapsPager, tabs, headlineText);


    }

    private void setOnClickListener() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnClick();
            }
        });
    }

    /**
     * Opens the link of the first feature item when its URL is non-empty; otherwise nothing
     * happens. Cell taps, full-results taps and pager taps all end here.
     */
    private void handleOnClick() {
        List<BaseFeatureItem> itemList = ((Feature) item).getItems();
        FeatureItem f = (FeatureItem) itemList.get(0);
        Link link = f.getLink();
        String uri = (link == null ? null : link.getUrl());
        if (!TextUtils.isEmpty(uri)) {
            startWeb(uri);
        }
    }

    /**
     * Does nothing when no environment is set.
     */
    private void startWeb(String url) {
        if (getEnvironment() != null) {
            getEnvironment().onWebClicked(url);
        }
    }

    /**
     * Only updates viewID when the key changes; no other state is touched here.
     */
    private void handleViewRecycling(String headlineText) {
        final String currentViewID = computeViewID(headlineText);
        if (currentViewID.equals(viewID)) {
            // View was recycled
            Log.d(TAG, "recycled view");
        } else {
            // View was new
            viewID = currentViewID;
        }
    }

    /**
     * Builds the key by appending each part followed by "::". A headline "Map" with URLs "a" and
     * "b" gives "Map::a::b::". Null screenshots and null URL arrays are skipped.
     */
    private String computeViewID(String headlineText) {

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(headlineText)) {
            sb.append(headlineText);
            sb.append("::");
        }
        for (ScreenShotInfo.ScreenShots screenShots : screenShotInfo.getScreenshots()) {
            if (screenShots != null && screenShots.getImageURLS() != null) {
                String[] imageUrlArray = screenShots.getImageURLS();
                for (String imageUrl : imageUrlArray) {
                    sb.append(imageUrl);
                    sb.append("::");
                }
            }
        }
        return sb.toString();
    }

    /**
     * A new adapter is built on every bind. It gets the pager size computed in setupViews, so
     * those values must be set before this runs.
     */
    private void setupAdapter(final int countOfItems, final SwipeDisabledViewPager mapsPager,
                              SlidingTabLayout tabs, String headlineText) {
        Log.d(TAG, "setupAdapter");
        Context context = itemView.getContext();
        adapter = new LiveImagesPagerAdapter(countOfItems, screenShotInfo,
                headlineText, context, this,
                this, getEnvironment().getLoader());
        adapter.setPagerWidth(pagerWidth);
        adapter.setPagerHeight(pagerHeight);
        mapsPager.setAdapter(adapter);

        if (tabs != null) {
            // Tabs appear only for two or more screenshots. A single screenshot hides the tabs and
            // clears the pager background.
            if (1 < countOfItems) {
                tabs.setVisibility(View.VISIBLE);
                mapsPager.setBackground(ContextCompat.getDrawable(context, R.drawable.rectangle_top_opened));

                tabs.setCustomTabView(R.layout.live_image_holder_tab_title, R.id.live_image_holder_tab_title);

                // A transparent indicator means the selected tab is marked only by its text color.
                tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                    @Override
                    public int getIndicatorColor(int position) {
                        return Color.TRANSPARENT;
                    }
                });


                int selectedColor = ContextCompat.getColor(itemView.getContext().getApplicationContext(),
                        R.color.articles_text_color);
                // In night mode unselected tabs use the night text color. In day mode both colors
                // are the same, so selected and unselected tabs look alike.
                int unselectedColor = isNightMode ? ContextCompat.getColor(itemView.getContext().getApplicationContext(),
                        R.color.articles_text_color_night_mode) : selectedColor;
                tabs.setTabTextColorizer(new SlidingTabLayout.TabTextColorizer() {
                    @Override
                    public int getSelectedTextColor() {
                        return selectedColor;
                    }

                    @Override
                    public int getUnSelectedTextColor() {
                        return unselectedColor;
                    }
                });
                tabs.setViewPager(mapsPager);
            } else {
                tabs.setVisibility(View.GONE);
                mapsPager.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        mapsPager.setOnclickListener(this);

        // Removes the listener from the previous bind before adding the new one.
        if (pageChangeListener != null) {
            mapsPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (adapter == null) {
                    return;
                }
                currentSelectedTab = position;
                adapter.setCurrentSelectedPosition(position);
                String name = adapter.getLiveImageTrackingName();
                getEnvironment().getTracker().trackLiveImageToggle(name);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mapsPager.addOnPageChangeListener(pageChangeListener);


        // Posted so the page is set after the adapter is attached and the current pass finishes.
        // Only pages 1 to count-1 are restored; page 0 is already the default. A saved index that
        // is too large for the new item is skipped: a saved 2 with two screenshots stays on page
        // 0.
        mapsPager.post(new Runnable() {
            @Override
            public void run() {
                if (mapsPager != null && currentSelectedTab > 0 && currentSelectedTab < countOfItems) {
                    mapsPager.setCurrentItem(currentSelectedTab);
                }
            }
        });

    }

    /**
     * Stops the adapter's image timer and the countdown, and drops the adapter so page-change
     * callbacks after unbind do nothing.
     */
    @Override
    protected void unbind() {
        Log.d(TAG, "unbind");
        super.unbind();
        if (adapter != null) {
            Log.d(TAG, "free adapter");
            adapter.cancelBackgroundTimerForImages();
            adapter = null;
        }
        if (countDownTimerTextView != null) {
            countDownTimerTextView.cancelTimer();
        }
    }

    /**
     * Scales the pager width by the largest screenshot width and height, each taken on its own
     * across all screenshots. For example, with pagerWidth 1080, a widest screenshot of 540 and a
     * tallest of 400, the ratio is 2.0 and the height is 800. Entries that are null or have no
     * URLs are ignored.
     */
    private int getPagerHeight() {

        int calculatedHeight = 0;
        int maxItemWidth = 0, maxItemHeight = 0;

        if (pagerWidth > 0 && screenShotInfo != null && screenShotInfo.getScreenshots() != null) {

            Log.d(TAG, "Pager Width " + pagerWidth);
            for (ScreenShotInfo.ScreenShots item : screenShotInfo.getScreenshots()) {
                if (item == null || item.getImageURLS() == null) {
                    continue;
                }

                if (item.getWidth() > maxItemWidth) {
                    maxItemWidth = item.getWidth();
                }
                if (item.getHeight() > maxItemHeight) {
                    maxItemHeight = item.getHeight();
                }
            }
            float ratio = (float) pagerWidth / maxItemWidth;
            calculatedHeight = Math.round(ratio * maxItemHeight);
        }
        Log.d(TAG, "pagerHeight= " + calculatedHeight);

        return calculatedHeight;
    }


    /**
     * Runs the update through uiHandler. The blurb text view shows a network-disabled message in
     * the blurb color for the current mode.
     */
    @Override
    public void onNetworkNotAvailable() {


        performUIWork(new Runnable() {
            @Override
            public void run() {
                if (tv_common == null) {
                    return;
                }

                Context context = tv_common.getContext().getApplicationContext();
                if (context == null) {
                    return;
                }

                tv_common.setVisibility(View.VISIBLE);
                tv_common.setTextColor(ContextCompat.getColor(context,
                        isNightMode ? R.color.sf_module_blurb_white : R.color.sf_module_blurb));
                tv_common.setText(context.getResources().getString(R.string.network_is_disabled_message_live_blog));
            }
        });

    }

    /**
     * Uses INVISIBLE rather than GONE, so the message is hidden but its space stays in the layout.
     */
    @Override
    public void onNetworkAvailable() {

        performUIWork(new Runnable() {
            @Override
            public void run() {
                if (tv_common == null) {
                    return;
                }
                tv_common.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Drops the work when no handler exists, which is the case until a screenshot bind creates
     * one.
     */
    private void performUIWork(final Runnable runnable) {

        if(uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    /**
     * A tap on the pager opens the same link as a tap on the cell.
     */
    @Override
    public void onClick() {
        handleOnClick();
    }

    /**
     * Starts the countdown only when the download is for the tab on screen, so downloads on other
     * pages don't restart the visible timer.
     */
    @Override
    public void onStartScreenshotImageDownload(int position) {

        if (currentSelectedTab == position) {
            if (countDownTimerTextView != null) {
                countDownTimerTextView.startTimer(COUNTDOWN_TIMER_MESSAGE, COUNTDOWN_TIMER_MESSAGE, 60, true);
            }
        }
    }
}
