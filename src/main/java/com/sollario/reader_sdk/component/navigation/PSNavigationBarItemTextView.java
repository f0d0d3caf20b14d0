/*
 * A navigation bar item that shows its state's label using the text layout. bind runs the base
 * binding first, then sets the label and, when given, the text color on the view that
 * getContentView finds.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

/** A navigation bar item that shows its state's label. */
public class PSNavigationBarItemTextView extends PSNavigationBarItemView {
    public PSNavigationBarItemTextView(Context context) {
        this(context, null);
    }

    public PSNavigationBarItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayout() {
        return R.layout.psnavigation_bar_item_text;
    }

    @Override
    public View getContentView() {
        View text = mRootView.findViewById(R.id.psnavigation_item_text);
        // Falls back to the root when the layout has no text view; bind then sets no label unless
        // the root itself is a TextView.
        return text != null ? text : mRootView;
    }

    @Override
    public void bind(IConfigItem item, PSConfigItemState state) {
        super.bind(item, state);
        if (state != null && getContentView() instanceof TextView) {
            TextView textView = (TextView) getContentView();
            textView.setText(state.getLabel());
            // A color of 0 means unset and keeps the layout's color, so fully transparent black
            // can't be applied here.
            if (state.getTextColor() != 0) textView.setTextColor(state.getTextColor());
        }
    }
}
