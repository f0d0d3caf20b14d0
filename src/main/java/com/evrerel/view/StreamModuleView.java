/*
 * A vertical panel inflates a layout holding four text views, colours them from day or night
 * colour resources, and fills them from the setters. Time and blurb are kept in fields so that
 * setTime, setBlurb and setNightMode can each rebuild the whole "time  blurb" line from both
 * parts. The time part carries its own colour span, chosen by the current mode, while the rest of
 * that line takes the view's text colour set in applyColors.
 */
package com.evrerel.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A text panel of a story stream: kicker, headline, byline and a "time  blurb" line, in day or
 * night colours.
 */
public class StreamModuleView extends LinearLayout {

    private final TextView kickerView;
    private final TextView headlineView;
    private final TextView bylineView;
    private final TextView timeAndBlurbView;
    /**
     * Starts false, so the constructor's applyColors call gives day colours.
     */
    private boolean nightMode;
    private String time;
    private String blurb;

    public StreamModuleView(Context context) {
        this(context, null);
    }

    public StreamModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.view_textpanel_stream);
    }

    /**
     * The layout must contain views with the ids kicker, headline, byline and time_and_blurb,
     * because applyColors, called a few lines down, uses all four at once.
     */
    protected StreamModuleView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        kickerView = findViewById(R.id.kicker);
        headlineView = findViewById(R.id.headline);
        bylineView = findViewById(R.id.byline);
        timeAndBlurbView = findViewById(R.id.time_and_blurb);
        applyColors();
    }

    public TextView getTimeAndBlurbView() {
        return timeAndBlurbView;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyColors();
        // The time colour lives in a span inside the built text, so the line has to be rebuilt,
        // not just recoloured.
        updateTimeAndBlurb();
    }

    public void setHeadline(String headline) {
        headlineView.setText(headline);
    }

    /**
     * The label goes in the kicker line; either view is hidden when its text is empty.
     */
    public void setLabelAndByline(String label, String byline) {
        show(kickerView, label);
        show(bylineView, byline);
    }

    public void setTime(String time) {
        this.time = time;
        updateTimeAndBlurb();
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
        updateTimeAndBlurb();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Null and "" both hide the view, so its space collapses.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void updateTimeAndBlurb() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(time)) {
            builder.append(time);
            // The span covers only the time, because the blurb is appended after it and the span
            // is exclusive at both ends.
            builder.setSpan(new ForegroundColorSpan(color(R.color.streamm_time, R.color.streamm_time_white)),
                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(blurb)) {
            if (builder.length() > 0) {
                builder.append("  ");
            }
            // Markup is parsed and dropped through toString, keeping only plain text, and trimmed.
            // Example: time "10:05" and blurb "<b>Rain</b> later " give "10:05  Rain later", with
            // only "10:05" in the time colour.
            builder.append(Html.fromHtml(blurb, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        timeAndBlurbView.setText(builder);
        // Hidden only when both time and blurb are empty.
        timeAndBlurbView.setVisibility(builder.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void applyColors() {
        kickerView.setTextColor(color(R.color.streamm_label, R.color.streamm_label_white));
        headlineView.setTextColor(color(R.color.streamm_headline, R.color.streamm_headline_white));
        bylineView.setTextColor(color(R.color.streamm_byline, R.color.streamm_byline_white));
        timeAndBlurbView.setTextColor(color(R.color.streamm_blurb, R.color.streamm_blurb_white));
    }

    private int color(int day, int night) {
        // Picks the resource by the current mode, so callers must set nightMode before asking for
        // colours.
        return ContextCompat.getColor(getContext(), nightMode ? night : day);
    }
}
