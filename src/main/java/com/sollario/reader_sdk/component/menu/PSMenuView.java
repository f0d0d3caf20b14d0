package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel a PSMenuDrawer slides in: holds the menu's bars and lists. */
public class PSMenuView extends LinearLayout {
    public PSMenuView(Context context) {
        this(context, null);
    }

    public PSMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
