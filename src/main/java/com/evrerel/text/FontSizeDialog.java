/*
 * Shows four text-size rows, each drawn at its own multiplier, with a radio mark on the saved one.
 * Tapping a row stores its index under PREF_FONT_SIZE_INDEX, sets
 * GlobalFontAdjustmentSpan.fontSizeAdjustment to that row's multiplier, calls the listener and
 * closes the dialog. The static helpers read the multipliers and the saved index, so other code
 * can apply the stored size without opening the dialog.
 */
package com.evrerel.text;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lets the reader pick one of four text sizes. The choice is saved, applied to
 * GlobalFontAdjustmentSpan and reported to the listener as its index (0 smallest .. 3 largest).
 */
public class FontSizeDialog extends Dialog {

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int value);
    }

    public static final String PREF_FONT_SIZE_INDEX = "pref_font_size_index";
    /**
     * Index 1 maps to multiplier 1f, the unscaled size, and is used when nothing valid is saved.
     */
    private static final int DEFAULT_INDEX = 1;
    /**
     * LABELS, these multipliers and the adapter's four rows share indexes 0 to 3, so all must stay
     * the same length.
     */
    private static final float[] DEFAULT_MULTIPLIERS = {0.85f, 1f, 1.2f, 1.4f};
    private static final int[] LABELS = {R.string.font_size_multiplier_1, R.string.font_size_multiplier_2,
            R.string.font_size_multiplier_3, R.string.font_size_multiplier_4};

    private final boolean showTitle;
    private final OnFontSizeChangedListener listener;
    private final int sampleTextSizeSp;

    public FontSizeDialog(Context context, int themeResId, boolean showTitle, OnFontSizeChangedListener listener,
                          int sampleTextSizeSp) {
        super(context, themeResId);
        this.showTitle = showTitle;
        this.listener = listener;
        this.sampleTextSizeSp = sampleTextSizeSp;
    }

    /**
     * The multipliers of the four sizes, from the theme's "multiplier" style when it sets them.
     */
    public static float[] getMultipliers(Context context) {
        // Cloned so theme values never overwrite the shared static defaults.
        float[] multipliers = DEFAULT_MULTIPLIERS.clone();
        TypedValue style = new TypedValue();
        // resourceId is 0 when the attribute resolves to a plain value rather than a style, and
        // then the defaults stand; inside a style, each missing entry keeps its default.
        if (context.getTheme().resolveAttribute(R.attr.multiplier, style, true) && style.resourceId != 0) {
            TypedArray a = context.obtainStyledAttributes(style.resourceId, R.styleable.Multiplier);
            multipliers[0] = a.getFloat(R.styleable.Multiplier_font_multiplier_small, multipliers[0]);
            multipliers[1] = a.getFloat(R.styleable.Multiplier_font_multiplier_medium, multipliers[1]);
            multipliers[2] = a.getFloat(R.styleable.Multiplier_font_multiplier_large, multipliers[2]);
            multipliers[3] = a.getFloat(R.styleable.Multiplier_font_multiplier_extra_large, multipliers[3]);
            // Returns the TypedArray to the system; it must not be read afterwards.
            a.recycle();
        }
        return multipliers;
    }

    public static int getSavedIndex(Context context) {
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_FONT_SIZE_INDEX, DEFAULT_INDEX);
        // A stored value outside 0..3, such as 5 or -1, falls back to index 1.
        return index >= 0 && index < LABELS.length ? index : DEFAULT_INDEX;
    }

    /**
     * The saved size's multiplier, for setting GlobalFontAdjustmentSpan at start.
     */
    public static float getSavedMultiplier(Context context) {
        // Example: saved index 2 with no theme override gives 1.2f.
        return getMultipliers(context)[getSavedIndex(context)];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_font_size);
        TextView title = findViewById(R.id.dialog_title);
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        final float[] multipliers = getMultipliers(getContext());
        ListView list = findViewById(R.id.list);
        // The Integer items only set the row count at four; each row is drawn by its position.
        list.setAdapter(new ArrayAdapter<Integer>(getContext(), R.layout.font_size_row_item, new Integer[]{0, 1, 2, 3}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.font_size_row_item, parent, false);
                TextView text = row.findViewById(R.id.text);
                text.setText(LABELS[position]);
                // Example: a 16 sp sample at index 2 with the default multipliers shows at 19.2
                // sp.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sampleTextSizeSp * multipliers[position]);
                ImageView icon = row.findViewById(R.id.selector_icon);
                // Reads the saved index for each row, so the mark follows the stored choice.
                icon.setImageResource(position == getSavedIndex(getContext()) ? R.drawable.radio_button_on : R.drawable.radio_button_off);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The index is saved, not the multiplier, so the theme still decides the size on later
            // reads.
            prefs.edit().putInt(PREF_FONT_SIZE_INDEX, position).apply();
            // Only the static value changes here; no view is laid out again, which
            // GlobalFontAdjustmentSpan.onTextSizeChanged would request.
            GlobalFontAdjustmentSpan.fontSizeAdjustment = multipliers[position];
            if (listener != null) {
                listener.onFontSizeChanged(position);
            }
            dismiss();
        });
    }
}
