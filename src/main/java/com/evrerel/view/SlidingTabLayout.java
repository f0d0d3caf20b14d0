/*
 * A HorizontalScrollView holding one LinearLayout strip. setViewPager fills the strip with one
 * clickable tab per adapter page and starts listening to the pager. Page scrolls move the strip's
 * indicator and scroll the row, and page selection recolours the tab titles. Title colours come
 * from a TabTextColorizer when one is set; otherwise one night or day colour is used for every
 * tab. Custom tab layouts must be set with setCustomTabView before setViewPager, because tabs are
 * built only there.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs, one per page of a ViewPager, with an indicator under the selected
 * tab that follows the paging.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the indicator colour for each page; without one, light_blue is used.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public interface TabTextColorizer {
        int getSelectedTextColor();

        int getUnSelectedTextColor();
    }

    private static final int INDICATOR_DP = 3;
    private static final int TAB_PADDING_DP = 16;

    private final TabStrip strip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private TabTextColorizer textColorizer;
    /**
     * Used only when there is no text colorizer, to choose between the light and dark title
     * colours.
     */
    private boolean nightMode;

    /**
     * Kept as a single instance so setViewPager can remove it from a previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.onPageScrolled(position, positionOffset);
            View tab = strip.getChildAt(position);
            if (tab != null) {
                // Scrolls so the current tab's left edge, moved by the paging fraction of its
                // width, sits at the view's left. For example, a tab at 240 px that is 160 px
                // wide, with an offset of 0.5, scrolls to 320 px.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTextColors(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch when the tabs are narrower than the view.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        strip.invalidate();
    }

    public void setTabTextColorizer(TabTextColorizer textColorizer) {
        this.textColorizer = textColorizer;
        // Colours apply at once to the existing tabs, using the pager's current page, or page 0
        // when there is no pager.
        updateTextColors(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        updateTextColors(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        // Old tabs are dropped even when the new pager is null, which leaves an empty strip.
        strip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            populateTabs();
        }
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs, and nothing here rebuilds them if an adapter is
        // set later.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                // title is null when the id is not in the layout; the tab is still added and still
                // clickable.
                title = tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                int padding = dp(TAB_PADDING_DP);
                // Default tabs get 16 dp of side padding and 8 dp at top and bottom.
                title.setPadding(padding, padding / 2, padding, padding / 2);
                tab = title;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only changes the pager's page; the indicator and colours then follow
                    // through the page listener.
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        // Places the indicator and colours on the current page at once, before any paging event
        // arrives.
        strip.onPageScrolled(viewPager.getCurrentItem(), 0);
        updateTextColors(viewPager.getCurrentItem());
    }

    private void updateTextColors(int selected) {
        int selectedColor;
        int unselectedColor;
        if (textColorizer != null) {
            selectedColor = textColorizer.getSelectedTextColor();
            unselectedColor = textColorizer.getUnSelectedTextColor();
        } else {
            // Without a colorizer, selected and unselected tabs share one colour: the light colour
            // in night mode and the dark one otherwise.
            selectedColor = ContextCompat.getColor(getContext(), nightMode ? R.color.sliding_text_color_light : R.color.sliding_text_color_dark);
            unselectedColor = selectedColor;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Default tabs are TextViews themselves. Custom tabs are searched by the text view id,
            // and tabs with neither are skipped.
            TextView title = tab instanceof TextView ? (TextView) tab
                    : tabViewTextViewId != 0 ? (TextView) tab.findViewById(tabViewTextViewId) : null;
            if (title != null) {
                title.setTextColor(i == selected ? selectedColor : unselectedColor);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        /**
         * Stores the page and the fraction of the way to the next page, then redraws the
         * indicator.
         */
        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Between pages, the edges are interpolated toward the next tab. For example, an
            // offset of 0.25 from a tab at 0–100 toward one at 100–220 gives 25–130.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The colour is chosen for the page the scroll started from, not the next one.
            indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition)
                    : ContextCompat.getColor(getContext(), R.color.light_blue));
            // The indicator is a 3 dp bar along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_DP), right, getHeight(), indicatorPaint);
        }
    }
}
